package video

import com.raltatia.sdk.common.measurements.videotest.VideoTest

/** Sets up the test's player on its handler thread. */
class PlayerSetupRunnable(private val videoTest: VideoTest) : Runnable {
    override fun run() {
        videoTest.setupPlayer()
    }
}
