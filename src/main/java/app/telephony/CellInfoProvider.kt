package app.telephony

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import telephony.ServiceStateReader

/**
 * The device's telephony readings: network type, visible cells and the serving 5G state.
 * settings and nrRange say which cells count for the
 * cell triggers; an NR range of 0 to 0 accepts every channel.
 */
class CellInfoProvider(
    val telephonyManager: TelephonyManager?,
    val cellInfoUpdater: CellInfoWatcher?,
    val serviceStateReader: ServiceStateReader,
    val settings: CellSettings = CellSettings(),
    val nrRange: NrRange = NrRange(),
) {
    class CellSettings(
        val isBasicCellAllowed: Boolean = true,
        val isNrAllowed: Boolean = true,
        val isWcdmaAllowed: Boolean = true,
    )

    class NrRange(val low: Long = 0L, val high: Long = 0L)

    /** The data network's TelephonyManager NETWORK_TYPE_*, or NETWORK_TYPE_UNKNOWN when it cannot be read. */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun networkType(): Int = try {
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) telephonyManager?.dataNetworkType else telephonyManager?.networkType)
            ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    @SuppressLint("MissingPermission")
    fun cellInfos(): List<CellInfo> = try {
        telephonyManager?.allCellInfo ?: emptyList()
    } catch (e: SecurityException) {
        emptyList()
    }

    fun subscriptionId(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SubscriptionManager.getDefaultDataSubscriptionId()
        else SubscriptionManager.INVALID_SUBSCRIPTION_ID
}
