/*
 * Keeps at most one BroadcastReceiver per ReceiverEvent in a map guarded by its own lock. register
 * replaces any receiver already stored for that event.
 */
package app.data

import android.content.BroadcastReceiver
import com.raltatia.sdk.data.receiver.ReceiverEvent
import java.util.HashMap

class ReceiverRegistry : app.monitor.ReceiverRegistry {

    private val receivers = HashMap<ReceiverEvent, BroadcastReceiver>()

    /**
     * Only looks up the map: it returns null when nothing is registered for the event and creates
     * nothing.
     */
    override fun createReceiver(receiverType: ReceiverEvent): BroadcastReceiver? {
        return synchronized(receivers) {
            receivers[receiverType]
        }
    }

    override fun register(receiverType: ReceiverEvent, broadcastReceiver: BroadcastReceiver) {
        synchronized(receivers) {
            receivers[receiverType] = broadcastReceiver
        }
    }

    override fun unregister(receiverType: ReceiverEvent) {
        synchronized(receivers) {
            receivers.remove(receiverType)
        }
    }
}
