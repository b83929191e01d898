package video

import com.raltatia.sdk.common.measurements.videotest.VideoTest

/** Hands the app's traffic counters to the video test. */
class TrafficStatsListener(private val videoTest: VideoTest) {
    fun onTrafficSample(rxBytes: Long, txBytes: Long) {
        videoTest.onTrafficSample(rxBytes, txBytes)
    }
}
