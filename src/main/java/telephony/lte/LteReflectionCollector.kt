/*
 * Keeps a phone state repository, a telephony reflector and a cell info provider, and reports
 * whether the provider's current network type is LTE. Equality and hashing are defined over those
 * three parts.
 */
package telephony.lte

import android.telephony.TelephonyManager
import app.telephony.CellInfoProvider
import phone.PhoneStateRepository
import telephony.TelephonyReflector

class LteReflectionCollector(
    val phoneStateRepository: PhoneStateRepository,
    val reflector: TelephonyReflector,
    val cellInfoProvider: CellInfoProvider
) {

    fun isLteNetwork(): Boolean {
        return cellInfoProvider.networkType() == TelephonyManager.NETWORK_TYPE_LTE
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A subclass instance never equals this one, because the runtime classes must match
        // exactly.
        if (javaClass != other?.javaClass) return false
        other as LteReflectionCollector
        // The cell info provider is compared by its underlying TelephonyManager
        if (cellInfoProvider.telephonyManager != other.cellInfoProvider.telephonyManager) return false
        if (phoneStateRepository != other.phoneStateRepository) return false
        if (reflector != other.reflector) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashing uses the same three parts as equals, so equal collectors share a hash code. A
        // null telephonyManager contributes 0.
        var result = cellInfoProvider.telephonyManager?.hashCode() ?: 0
        result = 31 * result + phoneStateRepository.hashCode()
        result = 31 * result + reflector.hashCode()
        return result
    }
}
