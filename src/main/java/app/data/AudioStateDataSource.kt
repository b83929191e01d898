/*
 * Reports changes of the audio mode as a trigger with six call-related states. From API 31, the
 * first non-null listener registers a mode-change listener with the AudioManager, and clearing the
 * listener removes it. Each mode change then calls notifyTriggered. Below API 31, setting the
 * listener only stores it.
 */
package app.data

import android.media.AudioManager
import android.os.Build
import app.trigger.TriggerUpdates
import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType
import java.util.concurrent.Executor

/**
 * The audio mode (calls, ringing, VoIP). From API 31 a mode change is reported while a listener is
 * set.
 */
class AudioStateDataSource(val audioManager: AudioManager) : EventTrigger() {
    override val triggerType = TriggerType.AUDIO_STATE_TRIGGER
    override val states = listOf(
        TriggerEvent.AUDIO_ON_CALL, TriggerEvent.AUDIO_ON_TELEPHONY_CALL, TriggerEvent.AUDIO_ON_VOIP_CALL,
        TriggerEvent.AUDIO_NOT_ON_CALL, TriggerEvent.AUDIO_NOT_ON_TELEPHONY_CALL, TriggerEvent.AUDIO_NOT_ON_VOIP_CALL
    )

    private val modeListener: Any? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) AudioManager.OnModeChangedListener { notifyTriggered() } else null

    override var listener: TriggerUpdates.TriggerListener? = null
        set(value) {
            // Only a change between null and non-null registers or unregisters. Replacing one
            // listener with another therefore never adds the mode listener twice.
            val wasSet = field != null
            field = value
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
            val modeListener = modeListener as AudioManager.OnModeChangedListener
            // The executor runs the callback on the thread that delivers it, without hopping to
            // another thread.
            if (value != null && !wasSet) audioManager.addOnModeChangedListener(Executor { it.run() }, modeListener)
            else if (value == null && wasSet) audioManager.removeOnModeChangedListener(modeListener)
        }
}
