package app.data

import android.content.Intent
import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType

/**
 * New Wi-Fi scan results; each results broadcast is reported.
 */
class WifiScanTrigger : EventTrigger() {
    override val triggerType = TriggerType.WIFI_SCAN_TRIGGER
    override val states = listOf(TriggerEvent.WIFI_SCAN_AVAILABLE)

    @Suppress("UNUSED_PARAMETER")
    fun onBroadcast(intent: Intent) = notifyTriggered()
}
