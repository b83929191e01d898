package stream.liveprobe

import download.DownloadResult
import download.Downloader
import download.ResponseInfo
import download.ThreadMonitor
import network.ConnectionDetailsFetcher
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * PlatformSpecificFetcher for DASH manifests.
 *
 * Accepts a URL only when it answers with content-type "application/dash+xml",
 * is not a redirect (301, 302, 303) and its downloaded content neither fails
 * nor contains "FBWasLive".
 */
class DashLiveChecker(
    val downloader: Downloader,
    val connectionDetailsFetcher: ConnectionDetailsFetcher
) : PlatformSpecificFetcher {

    /**
     * Every failure path ends in false except a download that neither fails nor finishes within 2
     * seconds, which leaves the URL accepted.
     */
    override fun accepts(url: String): Boolean {
        // The response details give the content-type
        var conn: HttpURLConnection? = null
        // Any exception while opening or reading the status yields null status and headers, so the
        // content-type falls back to "Unknown" and the URL is rejected.
        val responseInfo = try {
            (connectionDetailsFetcher.threadMonitor as ThreadMonitor).addThread(Thread.currentThread())
            val connection = connectionDetailsFetcher.openConnection(url)
            conn = connection
            try {
                ResponseInfo(connection.responseCode, connection.headerFields)
            } catch (e: Exception) {
                ResponseInfo(statusCode = null, headers = null)
            }
        } catch (e: Exception) {
            ResponseInfo(statusCode = null, headers = null)
        } finally {
            // The header map was already read before this disconnect.
            conn?.disconnect()
            (connectionDetailsFetcher.threadMonitor as ThreadMonitor).removeThread(Thread.currentThread())
        }
        // Only the first value under the exact key "content-type" is used, and it must equal the
        // whole string below. A value carrying parameters after a semicolon does not match.
        val contentType = responseInfo.headers?.get("content-type")?.get(0) ?: "Unknown"

        // Only a DASH manifest is accepted
        if (contentType != "application/dash+xml") {
            return false
        }

        // Redirects are not accepted
        val statusCode = responseInfo.statusCode
        // Only these three codes count as redirects here, so other 3xx codes reach the download
        // step.
        if (statusCode == 302 || statusCode == 301 || statusCode == 303) {
            return false
        }

        // The manifest is downloaded and looked through for "FBWasLive"
        val result = booleanArrayOf(true)
        // result starts true. A timeout, an unhandled result type, or a body without the marker
        // therefore leaves the URL accepted. The array lets the callback write the outcome.
        val latch = CountDownLatch(1)

        val listener = object : Downloader.DownloadListener {
            override fun onResult(content: DownloadResult) {
                when (content) {
                    is DownloadResult.DownloadSuccess -> {
                        val body = String(content.data, Charsets.UTF_8)
                        // A manifest marked "FBWasLive" is rejected
                        if (body.contains("FBWasLive")) {
                            // The shared countDown at the end is skipped by the early return, so
                            // count down here.
                            result[0] = false
                            latch.countDown()
                            return
                        }
                    }
                    is DownloadResult.DownloadFailure -> {
                        result[0] = false
                    }
                    else -> {
                    }
                }
                latch.countDown()
            }

            override fun onProgress(status: Int, receivedBytes: Int) {
                // no-op
            }
        }

        // The downloader holds one listener, which is set before the download and cleared after
        // the wait. A callback arriving after the wait no longer changes the returned value.
        downloader.setListener(listener)

        try {
            downloader.download(url, HashMap(), 0)
        } catch (e: Exception) {
            // A download that cannot start has failed, so the URL is rejected
            result[0] = false
            latch.countDown()
        }

        // Waits up to 2 seconds for the download
        latch.await(2000L, TimeUnit.MILLISECONDS)

        downloader.setListener(null)

        return result[0]
    }
}
