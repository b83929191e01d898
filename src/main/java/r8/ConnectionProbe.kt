/*
 * Watches the default network while started. start registers a default-network callback and keeps
 * it, and stop unregisters it and clears the field. A capability change reports connected with its
 * transport, and a loss reports disconnected with -1. Each report goes to whatever listener is set
 * at that moment.
 */
package r8

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Watches the default network while a job runs (a job's continuousNetworkDetector) and tells its
 * listener when the network comes, goes or changes transport.
 */
class ConnectionProbe(private val context: Context) {

    /**
     * Volatile because network callbacks arrive on a ConnectivityManager thread while the listener
     * may be set from another thread.
     */
    @Volatile
    var listener: Listener? = null

    /** A video test's connection monitor. */
    constructor(connectionProbe: connectivity.ConnectionProbe, listener: Listener) : this(connectionProbe.context) {
        this.listener = listener
    }
    /**
     * Holds the registered callback from start until stop; it is null when not started.
     */
    private var callback: ConnectivityManager.NetworkCallback? = null

    fun start() {
        // If the system has no ConnectivityManager, nothing is registered and stop later does
        // nothing.
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                listener?.onNetworkChanged(true, transportOf(capabilities))
            }

            override fun onLost(network: Network) {
                listener?.onNetworkChanged(false, -1)
            }
        }
        callback = networkCallback
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    fun stop() {
        // stop without start, or a second stop, returns here.
        val networkCallback = callback ?: return
        callback = null
        context.getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Wi-Fi is checked before cellular and Ethernet, so a network with both Wi-Fi and cellular
     * reports Wi-Fi. Any other transport gives -1.
     */
    private fun transportOf(capabilities: NetworkCapabilities): Int = when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkCapabilities.TRANSPORT_WIFI
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkCapabilities.TRANSPORT_CELLULAR
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkCapabilities.TRANSPORT_ETHERNET
        else -> -1
    }

    interface Listener {
        /** [transport] is a NetworkCapabilities.TRANSPORT_* value, -1 when unknown or lost. */
        fun onNetworkChanged(connected: Boolean, transport: Int)
    }
}
