package video

import com.raltatia.sdk.common.measurements.videotest.VideoTest
import r8.ConnectionProbe
import java.util.concurrent.Executor

/** Hands network changes to the video test on its event executor. */
class ConnectionChangeListener(private val videoTest: VideoTest, private val executor: Executor) : ConnectionProbe.Listener {
    override fun onNetworkChanged(connected: Boolean, transport: Int) {
        executor.execute { videoTest.onNetworkChanged(connected, transport) }
    }
}
