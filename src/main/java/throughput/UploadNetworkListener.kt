package throughput

import ha.BaseTask
import r8.ConnectionProbe
import y7.ClockProvider
import y7.Event

/**
 * Records a NETWORK_CHANGED event for each change the continuous network detector sees while a
 * throughput job runs (the download and server-response jobs use it too).
 */
class UploadNetworkListener(
    private val task: BaseTask,
    private val eventRecorder: ClockProvider
) : ConnectionProbe.Listener {
    override fun onNetworkChanged(connected: Boolean, transport: Int) {
        val fields = arrayOf(Event.EventField("CONNECTED", connected), Event.EventField("TRANSPORT", transport))
        eventRecorder.record(Event("NETWORK_CHANGED", fields, task.elapsedTime()))
    }
}
