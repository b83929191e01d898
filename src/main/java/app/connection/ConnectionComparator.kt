package app.connection

import android.net.ConnectivityManager
import app.config.DeviceConnection
import task.network.ConnectionChecker

class ConnectionComparator : ConnectionChecker {

    /**
     * Compare two connections and return true if they are different.
     */
    override fun hasConnectionChanged(oldConnection: DeviceConnection?, newConnection: DeviceConnection): Boolean {
        // No previous connection counts as a change.
        if (oldConnection == null) {
            return true
        }

        // Main change cases - connection type, sub-type, connected or roaming state differ.
        if (oldConnection.type != newConnection.type) {
            return true
        }

        if (oldConnection.mobileSubtype != newConnection.mobileSubtype) {
            return true
        }

        if (oldConnection.isConnected != newConnection.isConnected) {
            return true
        }

        if (oldConnection.isRoaming != newConnection.isRoaming) {
            return true
        }

        // Otherwise compare by connection type.
        // Mobile - check if Cell Tower ID differs.
        // Wi-Fi - check if BSSID differs.
        return when (newConnection.type) {
            // Reached only when type, subtype, connected and roaming all match, so both
            // connections share this type.
            ConnectivityManager.TYPE_MOBILE -> oldConnection.cellTower != newConnection.cellTower
            ConnectivityManager.TYPE_WIFI -> oldConnection.wifiBssid != newConnection.wifiBssid
            else -> false // Un-handled case
        }
    }
}
