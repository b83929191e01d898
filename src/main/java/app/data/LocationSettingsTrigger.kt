/*
 * Event trigger that fires on every ProbeController result and covers the four mandatory and
 * optional location enabled and disabled events. Assigning a non-null listener registers this
 * trigger with the controller, and assigning null unregisters it.
 */
package app.data

import app.monitor.ProbeController
import app.trigger.TriggerUpdates
import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType
import app.config.LocationSettings

class LocationSettingsTrigger(val locationSettingsRepository: ProbeController) : EventTrigger(), ProbeController.ProbeListener {

    override var listener: TriggerUpdates.TriggerListener? = null
        set(value) {
            field = value
            if (value != null) {
                locationSettingsRepository.addListener(this)
            } else {
                locationSettingsRepository.removeListener(this)
            }
        }

    override val triggerType: TriggerType = TriggerType.LOCATION_SETTINGS_UPDATED_TRIGGER
    override val states: List<TriggerEvent> = listOf(TriggerEvent.LOCATION_ENABLED_MANDATORY, TriggerEvent.LOCATION_DISABLED_MANDATORY, TriggerEvent.LOCATION_ENABLED_OPTIONAL, TriggerEvent.LOCATION_DISABLED_OPTIONAL)

    /**
     * The settings value is not inspected here: any result, whatever its content, calls
     * notifyTriggered.
     */
    override fun onResult(locationSettings: LocationSettings) = notifyTriggered()
}
