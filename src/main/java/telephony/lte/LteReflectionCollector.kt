package telephony.lte

import android.telephony.TelephonyManager
import app.telephony.CellInfoProvider
import phone.PhoneStateRepository
import telephony.TelephonyReflector

class LteReflectionCollector(
    val telephonyPhoneStateRepository: PhoneStateRepository,
    val reflector: TelephonyReflector,
    val telephony: CellInfoProvider
) {

    fun isLteNetwork(): Boolean {
        // True only when the reported type is exactly NETWORK_TYPE_LTE.
        return telephony.networkType() == TelephonyManager.NETWORK_TYPE_LTE
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Subclass instances are never equal to this class.
        if (javaClass != other?.javaClass) return false
        other as LteReflectionCollector
        // Telephony is compared by its underlying TelephonyManager
        if (telephony.telephonyManager != other.telephony.telephonyManager) return false
        if (telephonyPhoneStateRepository != other.telephonyPhoneStateRepository) return false
        if (reflector != other.reflector) return false
        return true
    }

    override fun hashCode(): Int {
        // Built from the same three values as equals, with 0 for a null manager, so equal
        // collectors get equal hashes.
        var result = telephony.telephonyManager?.hashCode() ?: 0
        result = 31 * result + telephonyPhoneStateRepository.hashCode()
        result = 31 * result + reflector.hashCode()
        return result
    }
}
