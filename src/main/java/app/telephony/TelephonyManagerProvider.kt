package app.telephony

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

/**
 * A TelephonyManager for each active subscription, keyed by subscription id. Without the right to
 * list subscriptions, the default manager stands for them all.
 */
class TelephonyManagerProvider(
    private val telephonyManager: TelephonyManager,
    private val subscriptionManager: SubscriptionManager?,
) {
    @SuppressLint("MissingPermission")
    fun telephonyManagers(): Map<Int, TelephonyManager> {
        val ids = try {
            subscriptionManager?.activeSubscriptionInfoList?.map { it.subscriptionId }
        } catch (e: SecurityException) {
            null
        }
        if (ids.isNullOrEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return mapOf(SubscriptionManager.getDefaultSubscriptionId() to telephonyManager)
        return ids.associateWith { telephonyManager.createForSubscriptionId(it) }
    }
}
