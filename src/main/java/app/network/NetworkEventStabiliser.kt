package app.network

import android.os.Handler
import android.os.Looper
import app.monitor.NetworkWatcher

/**
 * Network events come in bursts. Each event waits STABILISE_DELAY_MS, a newer event of the same
 * type restarting the wait; then the state is read again and its listener is told only if the
 * state differs from the one last reported.
 */
class NetworkEventStabiliser(
    private val networkStateRepository: NetworkWatcher,
    private val handler: Handler = Handler(Looper.getMainLooper()),
) {
    var cellularListener: NetworkEventListener? = null
    var wifiListener: NetworkEventListener? = null
    var listener: NetworkEventListener? = null

    private val pending = HashMap<NetworkEventType, Runnable>()
    private val lastStates = HashMap<NetworkEventType, Any?>()

    init {
        NetworkEventType.values().forEach { lastStates[it] = readState(it) }
    }

    fun stabilise(type: NetworkEventType) {
        val settle = Runnable { settle(type) }
        synchronized(pending) {
            pending.put(type, settle)?.let { handler.removeCallbacks(it) }
        }
        handler.postDelayed(settle, STABILISE_DELAY_MS)
    }

    private fun settle(type: NetworkEventType) {
        synchronized(pending) { pending.remove(type) }
        val state = readState(type)
        synchronized(lastStates) {
            if (lastStates[type] == state) return
            lastStates[type] = state
        }
        when (type) {
            NetworkEventType.CELLULAR_CONNECTED_STATE_UPDATED -> cellularListener
            NetworkEventType.WIFI_CONNECTED_STATE_UPDATED -> wifiListener
            NetworkEventType.WIFI_ON_OFF_STATE_UPDATED -> listener
        }?.onStateChanged()
    }

    private fun readState(type: NetworkEventType): Any = when (type) {
        NetworkEventType.CELLULAR_CONNECTED_STATE_UPDATED -> networkStateRepository.getCellularState()
        NetworkEventType.WIFI_CONNECTED_STATE_UPDATED -> networkStateRepository.getWifiState()
        NetworkEventType.WIFI_ON_OFF_STATE_UPDATED -> networkStateRepository.isWifiEnabled()
    }

    companion object {
        const val STABILISE_DELAY_MS = 2_000L
    }
}
