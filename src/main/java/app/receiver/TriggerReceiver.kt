/*
 * Bridges one ReceiverEvent to a callback: getIntentFilter lists its actions for registration, and
 * onReceive hands each received Intent on.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.raltatia.sdk.data.receiver.ReceiverEvent

/**
 * The receiver of one ReceiverEvent's broadcasts; each broadcast is handed to [onBroadcast].
 */
class TriggerReceiver(
    val receiverEvent: ReceiverEvent,
    private val onBroadcast: (Intent) -> Unit,
) : BroadcastReceiver(), IntentFilterProvider {

    /**
     * A new filter is built on every call from the event's current actions.
     */
    override fun getIntentFilter(): IntentFilter =
        IntentFilter().apply { receiverEvent.actions.forEach { addAction(it) } }

    override fun onReceive(context: Context, intent: Intent) = onBroadcast(intent)
}
