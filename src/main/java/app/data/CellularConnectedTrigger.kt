/*
 * Reports cellular connection changes as trigger events. A lost network is passed to the
 * stabiliser as a cellular update rather than notifying directly, and the stabiliser holds this
 * object as its cellular listener; onStateChanged is where notifyTriggered fires.
 */
package app.data

import android.net.Network
import app.monitor.NetworkWatcher
import app.network.NetworkEventListener
import app.network.NetworkEventStabiliser
import app.network.NetworkEventType
import app.trigger.TriggerUpdates
import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType

class CellularConnectedTrigger(
    val networkStateRepository: NetworkWatcher,
    val networkEventStabiliser: NetworkEventStabiliser
) : EventTrigger(), NetworkEventListener, NetworkWatcher.LostListener {

    override fun onStateChanged() {
        notifyTriggered()
    }

    override fun onLost(network: Network) {
        networkEventStabiliser.stabilise(NetworkEventType.CELLULAR_CONNECTED_STATE_UPDATED)
    }

    override var triggerType = TriggerType.CELLULAR_CONNECTED_STATE_TRIGGER
    override val states = listOf(
        TriggerEvent.CELLULAR_CONNECTED,
        TriggerEvent.CELLULAR_DISCONNECTED
    )

    /**
     * Setting a listener subscribes to lost-network callbacks and clearing it to null
     * unsubscribes, so losses are only watched while a trigger listener is set.
     */
    override var listener: TriggerUpdates.TriggerListener? = null
        set(value) {
            field = value
            if (value != null) networkStateRepository.addLostListener(this)
            else networkStateRepository.removeLostListener(this)
        }

    init {
        networkEventStabiliser.cellularListener = this
    }
}
