package app.trigger2

import app.config.DeviceConnection
import app.monitor.SampleSource
import app.trigger.TriggerUpdates

/**
 * The connection-change source: each new connection sample (a connection that differs from the
 * last) is reported while a listener is set.
 */
class ConnectionChangedTrigger(private val sampleSource: SampleSource) : EventTrigger(), SampleSource.SampleListener {
    override val triggerType = TriggerType.CONNECTION_CHANGED_TRIGGER
    override val states = listOf(TriggerEvent.CONNECTION_CHANGED)

    override fun onSample(connection: DeviceConnection) = notifyTriggered()

    override var listener: TriggerUpdates.TriggerListener? = null
        set(value) {
            field = value
            if (value != null) sampleSource.addListener(this) else sampleSource.removeListener(this)
        }
}
