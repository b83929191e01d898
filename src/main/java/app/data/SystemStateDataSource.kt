/*
 * Serves as one of three system triggers chosen at construction: power connection when mode is 1,
 * battery level for any other mode with a Context, and app standby bucket for the SystemStatus
 * constructor, which fixes mode at 2.
 */
package app.data

import app.system.SystemStatus
import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType

class SystemStateDataSource : EventTrigger {
    val mode: Int
    val context: Any
    override var triggerType: TriggerType
    override val states: List<TriggerEvent>

    constructor(context: android.content.Context, mode: Int) {
        this.mode = mode
        this.context = context
        if (mode == 1) {
            triggerType = TriggerType.POWER_STATE_TRIGGER
            states = listOf(TriggerEvent.POWER_CONNECTED, TriggerEvent.POWER_DISCONNECTED)
        } else {
            triggerType = TriggerType.BATTERY_STATE_TRIGGER
            states = listOf(TriggerEvent.BATTERY_LOW, TriggerEvent.BATTERY_OK)
        }
    }

    constructor(systemStatus: SystemStatus) {
        this.mode = 2
        this.context = systemStatus
        triggerType = TriggerType.APP_BUCKET_TRIGGER
        states = listOf(
            TriggerEvent.APP_BUCKET_ACTIVE,
            TriggerEvent.APP_BUCKET_FREQUENT,
            TriggerEvent.APP_BUCKET_RARE,
            TriggerEvent.APP_BUCKET_RESTRICTED,
            TriggerEvent.APP_BUCKET_WORKING_SET
        )
    }

    fun isPowerConnected(): Boolean {
        val filter = android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver only reads the sticky battery broadcast; the cast to Context
        // holds for objects built by the first constructor.
        val batteryStatus = (context as android.content.Context).registerReceiver(null, filter)
        // With no sticky intent the status is -1, which counts as not connected.
        val status = batteryStatus?.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1) ?: -1
        return isChargingOrFull(status)
    }

    /** A power or battery broadcast is itself the change of state. */
    @Suppress("UNUSED_PARAMETER")
    fun onBroadcast(intent: android.content.Intent) = notifyTriggered()

    /**
     * Only the charging and full statuses count, so a discharging status returns false.
     */
    fun isChargingOrFull(status: Int): Boolean =
        status == android.os.BatteryManager.BATTERY_STATUS_CHARGING || status == android.os.BatteryManager.BATTERY_STATUS_FULL
}
