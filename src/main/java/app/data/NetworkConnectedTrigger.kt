/*
 * Tracks whether a cellular or Wi-Fi network is connected and raises a trigger when that changes.
 * The state is read once at construction, with previous equal to current. Each lost or
 * capabilities callback from the NetworkWatcher re-reads the state. Only a different value shifts
 * current into previous and notifies. The callbacks are registered while a listener is set.
 */
package app.data

import android.net.Network
import android.net.NetworkCapabilities
import app.config.NetworkConnectionState
import app.monitor.NetworkWatcher
import app.trigger.TriggerUpdates
import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType

/**
 * Whether the device has a cellular or Wi-Fi network, with the state before the last change.
 * Network callbacks are followed while a listener is set, and a change of state is reported.
 */
class NetworkConnectedTrigger(private val networkStateRepository: NetworkWatcher) :
    EventTrigger(), NetworkWatcher.LostListener, NetworkWatcher.CapabilitiesListener {
    override val triggerType = TriggerType.NETWORK_CONNECTED_TRIGGER
    override val states = listOf(TriggerEvent.NETWORK_CONNECTED, TriggerEvent.NETWORK_DISCONNECTED)

    private var current = readState()
    private var previous = current

    fun currentState(): NetworkConnectionState = current

    fun previousState(): NetworkConnectionState = previous

    private fun readState() =
        if (networkStateRepository.isCellularOrWifiConnected()) NetworkConnectionState.CONNECTED else NetworkConnectionState.DISCONNECTED

    private fun update() {
        val state = readState()
        synchronized(this) {
            // Capability callbacks that leave connectivity as it was return here without
            // notifying. The shift happens under the lock, so previous and current change as a
            // pair.
            if (state == current) return
            previous = current
            current = state
        }
        notifyTriggered()
    }

    override fun onLost(network: Network) = update()

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) = update()

    override var listener: TriggerUpdates.TriggerListener? = null
        set(value) {
            field = value
            // Each non-null assignment adds both callbacks, and null removes them.
            if (value != null) {
                networkStateRepository.addLostListener(this)
                networkStateRepository.addCapabilitiesListener(this)
            } else {
                networkStateRepository.removeLostListener(this)
                networkStateRepository.removeCapabilitiesListener(this)
            }
        }
}
