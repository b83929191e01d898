/*
 * Event trigger that calls notifyTriggered whenever the ConnectionMonitor reports a change, but
 * only while a trigger listener is attached. Assigning or clearing the listener subscribes or
 * unsubscribes this trigger from the monitor. matchesTask checks a task's last location against
 * the location validator.
 */
package app.data

import app.monitor.ConnectionMonitor
import app.trigger.TriggerUpdates
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType
import app.location.LocationValidator
import tasks.Task

class LocationExpiredTrigger(locationRepository: ConnectionMonitor, private val locationValidator: LocationValidator) : LocationTrigger(locationRepository), ConnectionMonitor.Listener {

    override var listener: TriggerUpdates.TriggerListener? = null
        set(value) {
            field = value
            // Locking the monitor makes each check-then-add or check-then-remove below a single
            // step, so setters on other threads locking the same object cannot register this
            // trigger twice.
            if (value == null) {
                synchronized(locationRepository) {
                    if (locationRepository.hasListener(this)) {
                        locationRepository.removeListener(this)
                    }
                }
            } else {
                synchronized(locationRepository) {
                    if (!locationRepository.hasListener(this)) {
                        locationRepository.addListener(this)
                    }
                }
            }
        }

    override val triggerType: TriggerType = TriggerType.LOCATION_EXPIRED_TRIGGER
    override val states: List<TriggerEvent> = listOf(TriggerEvent.LOCATION_EXPIRED)

    override fun onChanged() = notifyTriggered()

    override fun matchesTask(task: Task) : Boolean = locationValidator.isValid(task.lastLocation)
}
