package throughput

import android.telephony.ServiceState
import ha.BaseTask
import r8.NetworkTrafficMonitor
import y7.ClockProvider
import y7.Event

/**
 * Records a SERVICE_STATE_CHANGED event for each service-state change seen while a throughput job
 * runs (the download and server-response jobs use it too).
 */
class UploadServiceStateListener(
    private val task: BaseTask,
    private val eventRecorder: ClockProvider
) : NetworkTrafficMonitor.Listener {
    override fun onServiceStateChanged(serviceState: ServiceState) {
        val fields = arrayOf(
            Event.EventField("STATE", serviceState.state),
            Event.EventField("ROAMING", serviceState.roaming)
        )
        eventRecorder.record(Event("SERVICE_STATE_CHANGED", fields, task.elapsedTime()))
    }
}
