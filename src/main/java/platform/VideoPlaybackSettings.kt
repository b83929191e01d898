/*
 * Turns a video resource into a playable stream URL. getResource checks the connection and fills
 * the resource into the URL pattern. It then sends the URL, with platform and quality, to the
 * resolver through the downloader and blocks until an answer or the timeout. Finally it maps the
 * body to a URL and lets the live checker refuse it. Each failing step returns null.
 */
package platform

import androidx.appcompat.widget.ThroughputTestRunner
import app.config.ApiSecret
import app.videotest.TextHolder
import connectivity.ConnectionProbe
import download.DownloadResult
import download.Downloader
import remote.RemoteUrlResponseMapper
import resource.ResourceGetter
import stream.liveprobe.PlatformSpecificFetcher
import java.net.URLEncoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Resolves a video through the SDK's remote resolver: asks [remoteResolverUrl] for the stream URL
 * of the platform's resource, then lets the platform's live checker accept or refuse that URL.
 * [network] holds the downloader (first) used for the request.
 */
class VideoPlaybackSettings(
    private val connectionProbe: ConnectionProbe,
    private val network: ThroughputTestRunner,
    private val responseMapper: RemoteUrlResponseMapper,
    private val platformInfo: VideoPlatformInfo,
    private val remoteResolverUrl: String,
    private val liveVideoChecker: PlatformSpecificFetcher?,
    private val apiSecret: ApiSecret?
) : ResourceGetter {

    override fun getResource(resource: String, url: String): TextHolder? {
        if (!connectionProbe.hasConnection()) return null
        // url is a format pattern with one placeholder; for example, url "v=%s" with resource
        // "abc" gives "v=abc".
        val videoUrl = String.format(url, resource)
        // platform is appended as it is, while quality and the video URL are URL-encoded in UTF-8.
        val request = remoteResolverUrl +
            "?platform=" + platformInfo.platform +
            "&quality=" + URLEncoder.encode(platformInfo.quality, "UTF-8") +
            "&url=" + URLEncoder.encode(videoUrl, "UTF-8")
        // The header map stays empty when there is no apiSecret or its key is null.
        val headers = HashMap<String, String>()
        apiSecret?.key?.let { headers["X-Api-Key"] = it }
        val downloader = network.first as Downloader
        var body: String? = null
        val done = CountDownLatch(1)
        // The listener is set before download starts, so an early answer still reaches body and
        // the latch.
        downloader.setListener(object : Downloader.DownloadListener {
            override fun onResult(content: DownloadResult) {
                // Only a success fills body. Any other result still opens the latch, leaving body
                // null.
                if (content is DownloadResult.DownloadSuccess) body = String(content.data, Charsets.UTF_8)
                done.countDown()
            }

            override fun onProgress(status: Int, receivedBytes: Int) {
            }
        })
        downloader.download(request, headers, REQUEST_TIMEOUT_MS)
        // The wait ends when the latch opens or after 10000 ms, whichever comes first. Its result
        // is ignored, so a timeout shows up only as a null body.
        done.await(REQUEST_TIMEOUT_MS.toLong(), TimeUnit.MILLISECONDS)
        downloader.setListener(null)
        // A missing body, or one the mapper turns into null, ends here with null.
        val streamUrl = body?.let { responseMapper.toUrl(it) } ?: return null
        // Without a checker, any mapped URL is accepted.
        if (liveVideoChecker != null && !liveVideoChecker.accepts(streamUrl)) return null
        return TextHolder(streamUrl)
    }

    private companion object {
        /**
         * One value, in milliseconds, serves as both the download timeout and the wait.
         */
        const val REQUEST_TIMEOUT_MS = 10_000
    }
}
