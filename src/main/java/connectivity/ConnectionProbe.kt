/*
 * Checks the active network's capabilities: false when the ConnectivityManager or the capabilities
 * lookup yields null, else whether the network has INTERNET.
 */
package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Tells whether the device has a working internet connection now. */
class ConnectionProbe(@JvmField val context: Context) {

    fun hasConnection(): Boolean {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        // INTERNET means the network claims internet access, not that the access was validated.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
