/*
 * Shares one ConnectivityManager callback among any number of lost and capabilities listeners.
 * Each add or remove runs under the instance lock and then calls updateRegistration. That call
 * registers the callback when the first listener arrives and unregisters it once both lists are
 * empty. Events go to a copy of the list taken under the lock.
 */
package app.network

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import app.monitor.NetworkWatcher

/**
 * Holds one default-network callback with ConnectivityManager while any listener is added, and
 * passes its lost and capability events on to the listeners.
 */
class NetworkCallbackMonitor(private val connectivityManager: ConnectivityManager) : ConnectivityManager.NetworkCallback() {
    private val lostListeners = mutableListOf<NetworkWatcher.LostListener>()
    private val capabilitiesListeners = mutableListOf<NetworkWatcher.CapabilitiesListener>()
    private var registered = false

    /**
     * Adding a listener that is already present is ignored, so each listener gets an event once
     * and a single removal takes it out.
     */
    fun addLostListener(listener: NetworkWatcher.LostListener) = synchronized(this) {
        if (!lostListeners.contains(listener)) lostListeners.add(listener)
        updateRegistration()
    }

    fun removeLostListener(listener: NetworkWatcher.LostListener) = synchronized(this) {
        lostListeners.remove(listener)
        updateRegistration()
    }

    fun addCapabilitiesListener(listener: NetworkWatcher.CapabilitiesListener) = synchronized(this) {
        if (!capabilitiesListeners.contains(listener)) capabilitiesListeners.add(listener)
        updateRegistration()
    }

    fun removeCapabilitiesListener(listener: NetworkWatcher.CapabilitiesListener) = synchronized(this) {
        capabilitiesListeners.remove(listener)
        updateRegistration()
    }

    /**
     * The registered flag keeps the callback from being registered twice, which
     * ConnectivityManager rejects, or unregistered while not registered. Callers must hold the
     * lock.
     */
    @SuppressLint("MissingPermission", "NewApi")
    private fun updateRegistration() {
        val wanted = lostListeners.isNotEmpty() || capabilitiesListeners.isNotEmpty()
        if (wanted && !registered) {
            // From API 24 only the default network is followed; below that, the callback follows
            // every network matching a request built with no added conditions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) connectivityManager.registerDefaultNetworkCallback(this)
            else connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), this)
            registered = true
        } else if (!wanted && registered) {
            connectivityManager.unregisterNetworkCallback(this)
            registered = false
        }
    }

    override fun onLost(network: Network) {
        // Listeners are called outside the lock on a copy, so a listener may remove itself or add
        // another during the call without a ConcurrentModificationException.
        synchronized(this) { lostListeners.toList() }.forEach { it.onLost(network) }
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        synchronized(this) { capabilitiesListeners.toList() }.forEach { it.onCapabilitiesChanged(network, networkCapabilities) }
    }
}
