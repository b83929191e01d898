package video

import com.raltatia.sdk.common.measurements.videotest.VideoTest

/** Keeps the stream server's host and address on the video test. */
class UrlResolvedCallback(private val videoTest: VideoTest) {
    fun onUrlResolved(host: String, ip: String) {
        videoTest.host = host
        videoTest.ip = ip
        videoTest.addEvent("URL_RESOLVED", ip)
    }
}
