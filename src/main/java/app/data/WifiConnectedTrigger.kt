/*
 * Turns Wi-Fi connection changes into trigger events. Lost networks are routed through the
 * stabiliser as Wi-Fi updates, the stabiliser keeps this object as its Wi-Fi listener, and
 * notifyTriggered fires from onStateChanged.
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

class WifiConnectedTrigger(
    val networkStateRepository: NetworkWatcher,
    val networkEventStabiliser: NetworkEventStabiliser
) : EventTrigger(), NetworkEventListener, NetworkWatcher.LostListener {
    override fun onStateChanged() {
        notifyTriggered()
    }

    override fun onLost(network: Network) {
        networkEventStabiliser.stabilise(NetworkEventType.WIFI_CONNECTED_STATE_UPDATED)
    }

    override var triggerType = TriggerType.WIFI_CONNECTED_STATE_TRIGGER
    override val states = listOf(
        TriggerEvent.WIFI_CONNECTED,
        TriggerEvent.WIFI_DISCONNECTED
    )

    /**
     * Lost-network callbacks are registered when a listener is set and removed when it is cleared
     * to null, tying that subscription to whether a trigger listener is present.
     */
    override var listener: TriggerUpdates.TriggerListener? = null
        set(value) {
            field = value
            if (value != null) networkStateRepository.addLostListener(this)
            else networkStateRepository.removeLostListener(this)
        }

    init {
        networkEventStabiliser.wifiListener = this
    }
}
