/*
 * Event trigger for Wi‑Fi on and off events. It registers itself as the stabiliser's listener at
 * construction and notifies on every state change that the stabiliser reports.
 */
package app.data

import app.monitor.NetworkWatcher
import app.network.NetworkEventListener
import app.network.NetworkEventStabiliser
import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType

class WifiOnOffTrigger(val networkStateRepository: NetworkWatcher,
                       networkEventStabiliser: NetworkEventStabiliser) : EventTrigger(), NetworkEventListener {

    init {
        networkEventStabiliser.listener = this
    }

    override val triggerType: TriggerType = TriggerType.WIFI_ON_OFF_TRIGGER
    override val states: List<TriggerEvent> = listOf(TriggerEvent.WIFI_ON, TriggerEvent.WIFI_OFF)

    /**
     * networkStateRepository is not consulted here: every call notifies without checking the Wi‑Fi
     * state.
     */
    override fun onStateChanged() {
        notifyTriggered()
    }
}
