package video

import android.telephony.ServiceState
import com.raltatia.sdk.common.measurements.videotest.VideoTest
import r8.NetworkTrafficMonitor
import java.util.concurrent.Executor

/** Records service-state changes as video test events, on the test's event executor. */
class TelephonyChangeListener(private val videoTest: VideoTest, private val executor: Executor) : NetworkTrafficMonitor.Listener {
    override fun onServiceStateChanged(serviceState: ServiceState) {
        executor.execute { videoTest.addEvent("SERVICE_STATE", serviceState.state) }
    }
}
