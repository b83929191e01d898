/*
 * Both reads go through the optional TelephonyManager and fall back rather than throw when the API
 * level is too low, the manager is null or a SecurityException is raised.
 */
package telephony

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.TelephonyManager
import deviceinfo.NrStateRegexMatcher
import network.NetworkGeneration

/**
 * Reads the serving network's 5G state and each subscription's data generation.
 */
class ServiceStateReader(
    private val telephonyManager: TelephonyManager?,
    private val nrStateRegexMatcher: NrStateRegexMatcher,
) {
    @SuppressLint("MissingPermission")
    fun nrState(): Int {
        val serviceState = try {
            // serviceState exists from API 26 (O); below that, with no manager, or on a
            // SecurityException, the matcher is given null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) telephonyManager?.serviceState else null
        } catch (e: SecurityException) {
            null
        }
        return nrStateRegexMatcher.nrState(serviceState?.toString())
    }

    @SuppressLint("MissingPermission")
    fun generationFor(subscriptionId: Int): NetworkGeneration {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return NetworkGeneration.UNKNOWN
        // createForSubscriptionId (API 24) scopes the manager to that subscription, so
        // dataNetworkType is that subscription's own.
        val manager = telephonyManager?.createForSubscriptionId(subscriptionId) ?: return NetworkGeneration.UNKNOWN
        return try {
            NetworkGeneration.fromNetworkType(manager.dataNetworkType)
        } catch (e: SecurityException) {
            NetworkGeneration.UNKNOWN
        }
    }
}
