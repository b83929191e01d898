/*
 * Answers NetworkWatcher queries from ConnectivityManager and WifiManager. It chooses between
 * NetworkCapabilities calls and the deprecated NetworkInfo calls according to the API level that
 * deviceSdk reports. Listener registration passes straight to networkCallbackMonitor, so this
 * class keeps no state of its own. getCellularState and getWifiState share getNetworkState, and
 * isCellularOrWifiConnected combines the two. getAddresses collects the DNS servers of
 * internet-capable networks and passes them through the address converters before returning them.
 */
package app.data

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_MOBILE_DUN
import android.net.ConnectivityManager.TYPE_MOBILE_HIPRI
import android.net.ConnectivityManager.TYPE_MOBILE_MMS
import android.net.ConnectivityManager.TYPE_MOBILE_SUPL
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.ConnectivityManager.TYPE_WIMAX
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN
import app.config.NetworkConnectionState
import app.config.NetworkConnectionState.CONNECTED
import app.config.NetworkConnectionState.DISCONNECTED
import app.config.NetworkConnectionState.UNKNOWN
import app.monitor.NetworkWatcher
import app.network.NetworkCallbackMonitor
import app.obfuscation.IpV4Obfuscator
import app.obfuscation.IpV6Obfuscator
import permissions.PermissionChecker
import device.DeviceSdk
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

class NetworkStateProvider(
        private val deviceSdk: DeviceSdk,
        private val wifiManager: WifiManager,
        private val connectivityManager: ConnectivityManager,
        private val networkCallbackMonitor: NetworkCallbackMonitor,
        private val permissionChecker: PermissionChecker,
        private val ipV4Obfuscator: IpV4Obfuscator,
        private val ipV6Obfuscator: IpV6Obfuscator
) : NetworkWatcher {

    override fun addLostListener(listener: NetworkWatcher.LostListener) = networkCallbackMonitor.addLostListener(listener)

    override fun addCapabilitiesListener(listener: NetworkWatcher.CapabilitiesListener) = networkCallbackMonitor.addCapabilitiesListener(listener)

    override fun removeCapabilitiesListener(listener: NetworkWatcher.CapabilitiesListener) = networkCallbackMonitor.removeCapabilitiesListener(listener)

    override fun removeLostListener(listener: NetworkWatcher.LostListener) = networkCallbackMonitor.removeLostListener(listener)

    @SuppressLint("InlinedApi")
    override fun getCellularState(): NetworkConnectionState {
        // getCellularState reports the cellular state, and getWifiState below reports the Wi‑Fi state.
        return getNetworkState(NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE)
    }

    @SuppressLint("InlinedApi")
    override fun getWifiState(): NetworkConnectionState {
        return getNetworkState(NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI)
    }

    @Suppress("DEPRECATION")
    @SuppressLint("NewApi")
    override fun getMobileNetworkType(): Int {
        // Below API 21, or when no network has the mobile type, control falls through to
        // NETWORK_TYPE_UNKNOWN. Otherwise the method returns the subtype of the first mobile
        // network in allNetworks.
        if (deviceSdk.isAtLeastApi21()) {
            for (network in connectivityManager.allNetworks) {
                val networkInfo = connectivityManager.getNetworkInfo(network)
                if (networkInfo != null) {
                    if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        return networkInfo.subtype
                    }
                }
            }
        }
        return NETWORK_TYPE_UNKNOWN
    }

    @Suppress("DEPRECATION")
    @SuppressLint("NewApi")
    private fun getNetworkState(transportType: Int, networkType: Int): NetworkConnectionState {
        // Both branches look only at the active network. With Wi‑Fi active, the cellular state is
        // DISCONNECTED even if mobile data is also up.
        return if (deviceSdk.isAtLeastApi23()) {
            val activeNetwork = connectivityManager.activeNetwork
            val nc = connectivityManager.getNetworkCapabilities(activeNetwork)
            when {
                // Null capabilities give UNKNOWN rather than DISCONNECTED.
                nc == null -> UNKNOWN
                nc.hasTransport(transportType) -> CONNECTED
                else -> DISCONNECTED
            }

        } else {
            val netInfo = connectivityManager.activeNetworkInfo
            if (netInfo == null) {
                UNKNOWN
            } else {
                // Before API 23, CONNECTED needs both a matching legacy type and isConnected. A
                // Wi‑Fi network that is still connecting therefore yields DISCONNECTED.
                val type = netInfo.type == networkType
                val connected = netInfo.isConnected
                describeNetworkType(netInfo.type)
                if (type && connected) CONNECTED else DISCONNECTED
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun getConnectionType(): Int {
        // -1 marks the case with no active network, which describeNetworkType labels as None.
        val type = connectivityManager.activeNetworkInfo?.type ?: -1
        describeNetworkType(type)
        return type
    }

    private fun describeNetworkType(type: Int?): String {
        return when (type) {
            -1 -> "None ($type)"
            TYPE_MOBILE -> "Mobile ($type)"
            TYPE_WIFI -> "WIFI ($type)"
            else -> "Unknown type ($type)"
        }
    }

    override fun isWifiEnabled() = wifiManager.isWifiEnabled

    @Suppress("DEPRECATION")
    override fun isCellularOrWifiConnected(): Boolean {
        // True when either transport is the active connected one; UNKNOWN counts as not connected.
        return getCellularState() == CONNECTED || getWifiState() == CONNECTED
    }

    @SuppressLint("NewApi")
    override fun isMetered(): Boolean? {
        // Comparing with true treats a null permission answer as not granted. The result is
        // therefore null unless the permission is known to be granted.
        return if (permissionChecker.isNetworkStateGranted() == true)
            connectivityManager.isActiveNetworkMetered
        else
            null
    }

    @SuppressLint("NewApi")
    override fun getRestrictBackgroundStatus(): Int? {
        // Returning null below API 24 lets callers tell an unsupported device apart from a real
        // status value.
        return if (deviceSdk.isAtLeastApi24())
            connectivityManager.restrictBackgroundStatus
        else null
    }

    @Suppress("DEPRECATION")
    @SuppressLint("NewApi")
    override fun getAddresses(): List<String>? {
        // Returns null below API 21, or when the network state permission is not known to be
        // granted; the elvis operator treats a null answer as false.
        return if (deviceSdk.isAtLeastApi21() && permissionChecker.isNetworkStateGranted()
                        ?: false) {
            val addresses = mutableListOf<InetAddress>()
            connectivityManager.allNetworks.forEach { network ->
                val nc = connectivityManager.getNetworkCapabilities(network) ?: return@forEach
                // The branch comes from getConnectionType, which is the active connection's type
                // and the same on every pass. Only networks whose transport matches the active
                // type add their DNS servers. With no active network (-1), nothing is collected.
                when (getConnectionType()) {
                    TYPE_MOBILE, TYPE_MOBILE_MMS, TYPE_MOBILE_SUPL, TYPE_MOBILE_DUN, TYPE_MOBILE_HIPRI -> {
                        if (nc.hasTransport(TRANSPORT_CELLULAR) && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                            connectivityManager.getLinkProperties(network)?.run {
                                addresses.addAll(dnsServers)
                            }
                        }
                    }
                    TYPE_WIFI, TYPE_WIMAX -> {
                        if (nc.hasTransport(TRANSPORT_WIFI) && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                            connectivityManager.getLinkProperties(network)?.run {
                                addresses.addAll(dnsServers)
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
            return addresses.mapNotNull {
                when { // local addresses are not reported
                    it.isSiteLocalAddress || it.isLinkLocalAddress -> null
                    it is Inet4Address -> ipV4Obfuscator.obfuscate(it.hostAddress)
                    it is Inet6Address -> ipV6Obfuscator.obfuscate(it.hostAddress)
                    else -> it.hostAddress
                }
            }.let { if (it.isEmpty()) null else it }
        } else null
    }
}
