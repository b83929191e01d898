/*
 * Event trigger driven by ConnectionMonitor state changes. matchesTask decides whether the device
 * has moved far enough from a task's last location, measured against the validator's configured
 * minimum distance. Setting a listener subscribes this trigger as a state listener, and clearing
 * it unsubscribes.
 */
package app.data

import android.location.Location
import app.config.DeviceLocation
import app.location.LocationValidator
import app.monitor.ConnectionMonitor
import app.trigger.TriggerUpdates
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType
import tasks.Task

class LocationImprovedTrigger(locationRepository: ConnectionMonitor, private val locationValidator: LocationValidator) : LocationTrigger(locationRepository), ConnectionMonitor.StateListener {

    override var listener: TriggerUpdates.TriggerListener? = null
        set(value) {
            field = value
            // Checking hasStateListener first stops repeated listener assignments from adding this
            // trigger more than once.
            if (value == null) {
                if (locationRepository.hasStateListener(this)) {
                    locationRepository.removeStateListener(this)
                }
            } else if (!locationRepository.hasStateListener(this)) {
                locationRepository.addStateListener(this)
            }
        }

    override val triggerType: TriggerType = TriggerType.LOCATION_HAS_IMPROVED_TRIGGER
    override val states: List<TriggerEvent> = listOf(TriggerEvent.LOCATION_HAS_IMPROVED)

    override fun onStateChanged(deviceLocation: DeviceLocation) = notifyTriggered()

    override fun matchesTask(task: Task) : Boolean {
        val deviceLocation = locationRepository.location
        val lastLocation = task.lastLocation

        // distance in metres from the task's last location to the current one
        val distance = FloatArray(1)
        Location.distanceBetween(lastLocation.latitude, lastLocation.longitude, deviceLocation.latitude, deviceLocation.longitude, distance)
        val minDistance = locationValidator.config().minDistance
        // Example: a task last seen 250 m away with minDistance 200 gives true only if the current
        // location also passes isValid. At 150 m the result is false whatever the validity.
        return distance[0] >= minDistance && locationValidator.isValid(deviceLocation)
    }
}
