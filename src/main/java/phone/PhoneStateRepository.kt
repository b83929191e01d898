/*
 * Reads the serving ServiceState and the visible cells through CellInfoProvider on every property
 * access; nothing is cached.
 */
package phone

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellInfo
import android.telephony.ServiceState
import app.telephony.CellInfoProvider

/**
 * The phone's current serving state and visible cells.
 */
class PhoneStateRepository(private val cellInfoProvider: CellInfoProvider) {
    val networkInfo: ServiceState?
        @SuppressLint("MissingPermission")
        get() = try {
            // Below Android O, or with no TelephonyManager, the state is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) cellInfoProvider.telephonyManager?.serviceState else null
        } catch (e: SecurityException) {
            // A missing permission also yields null instead of an exception.
            null
        }

    val cellInfo: List<CellInfo>
        get() = cellInfoProvider.cellInfos()
}
