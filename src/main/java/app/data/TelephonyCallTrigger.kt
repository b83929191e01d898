/*
 * Tracks the phone call state from broadcasts and fires the trigger only when that state actually
 * changes.
 */
package app.data

import android.content.Intent
import android.telephony.TelephonyManager
import app.monitor.SettingsStore
import app.telephony.TelephonyManagerProvider
import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType

class TelephonyCallTrigger(
    val telephonyManagerProvider: TelephonyManagerProvider,
    val configRepository: SettingsStore
) : EventTrigger() {
    override var triggerType: TriggerType = TriggerType.CALL_STATE_TRIGGER
    override val states: List<TriggerEvent> = listOf(
        TriggerEvent.ON_CALL,
        TriggerEvent.NOT_ON_CALL
    )
    /**
     * Starts idle, so a first broadcast reporting idle fires nothing; ringing then off-hook fires
     * twice, and a later idle fires again.
     */
    var callState: String = TelephonyManager.EXTRA_STATE_IDLE

    /** A phone-state broadcast records its call state and reports a change of it. */
    fun onBroadcast(intent: Intent) {
        // A broadcast without a state extra is ignored.
        val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: return
        if (state == callState) return
        callState = state
        notifyTriggered()
    }
}
