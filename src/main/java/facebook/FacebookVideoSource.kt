/*
 * Downloads a video page and pulls the stream URL out of its text, blocking the caller until the
 * download reports or ten seconds pass. The download runs on the Downloader's own thread, and a
 * latch hands its outcome back. The listener is cleared once waiting ends.
 */
package facebook

import androidx.appcompat.widget.ThroughputTestRunner
import app.videotest.TextHolder
import connectivity.ConnectionProbe
import download.DownloadResult
import download.Downloader
import resource.ResourceGetter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Finds a Facebook video's stream on its page: the "hd_src" or "sd_src" URL, by [quality]
 * ("HD" picks hd_src when the page has one). [network] holds the downloader (first).
 */
class FacebookVideoSource(
    private val connectionProbe: ConnectionProbe,
    private val network: ThroughputTestRunner,
    private val quality: String
) : ResourceGetter {

    override fun getResource(resource: String, url: String): TextHolder? {
        if (!connectionProbe.hasConnection()) return null
        // The cast throws ClassCastException if the pair's first element is not a Downloader.
        val downloader = network.first as Downloader
        var page: String? = null
        val done = CountDownLatch(1)
        downloader.setListener(object : Downloader.DownloadListener {
            override fun onResult(content: DownloadResult) {
                if (content is DownloadResult.DownloadSuccess) page = String(content.data, Charsets.UTF_8)
                done.countDown()
            }

            override fun onProgress(status: Int, receivedBytes: Int) {
            }
        })
        // url is a format pattern that resource is substituted into.
        downloader.download(String.format(url, resource), HashMap(), 10_000)
        // The wait's result is ignored: after a timeout or a failed download, page is still null
        // and the method returns null.
        done.await(10_000L, TimeUnit.MILLISECONDS)
        downloader.setListener(null)
        val text = page ?: return null
        // With "HD" in quality, hd_src wins when both keys are present; otherwise sd_src is tried
        // first, and the other key is the fallback.
        val keys = if (quality.contains("HD")) listOf("hd_src", "sd_src") else listOf("sd_src", "hd_src")
        for (key in keys) {
            val match = Regex("\"$key\"\\s*:\\s*\"([^\"]+)\"").find(text) ?: continue
            return TextHolder(match.groupValues[1].replace("\\/", "/"))
        }
        return null
    }
}
