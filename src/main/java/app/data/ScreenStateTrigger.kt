/*
 * Raises a trigger when the screen turns on or off. The first state comes from
 * PowerManager.isInteractive. onBroadcast treats any action other than screen-on as off, and it
 * notifies only when the state differs from the last one.
 */
package app.data

import android.content.Intent
import android.os.PowerManager
import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType

/**
 * Whether the screen is on; the screen on/off broadcasts report a change.
 */
class ScreenStateTrigger(private val powerManager: PowerManager) : EventTrigger() {
    override val triggerType = TriggerType.SCREEN_STATE_TRIGGER
    override val states = listOf(TriggerEvent.SCREEN_ON, TriggerEvent.SCREEN_OFF)

    private var lastScreenOn = isScreenOn()

    fun isScreenOn(): Boolean = powerManager.isInteractive

    fun onBroadcast(intent: Intent) {
        val screenOn = intent.action == Intent.ACTION_SCREEN_ON
        if (screenOn == lastScreenOn) return
        lastScreenOn = screenOn
        notifyTriggered()
    }
}
