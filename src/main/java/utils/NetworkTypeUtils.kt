/*
 * getGenerationSimple matches a TelephonyManager NETWORK_TYPE value against fixed groups. Any
 * value not listed, such as NETWORK_TYPE_IWLAN or NETWORK_TYPE_UNKNOWN, falls to UNKNOWN.
 */
package utils

import android.telephony.TelephonyManager

/**
 * Sorts TelephonyManager network types into mobile generations.
 */
object NetworkTypeUtils {
    /** GENERATION_THREE2 is the HSPA family (3.5G), kept apart from plain 3G. */
    enum class Generation { GENERATION_TWO, GENERATION_THREE, GENERATION_THREE2, GENERATION_FOUR, GENERATION_FIVE, UNKNOWN }

    @JvmStatic
    fun getGenerationSimple(networkType: Int): Generation = when (networkType) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> Generation.GENERATION_TWO
        // EVDO and eHRPD, the CDMA-side 3G types, count as plain 3G with UMTS and TD-SCDMA.
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> Generation.GENERATION_THREE
        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_HSPAP -> Generation.GENERATION_THREE2
        // LTE always gives GENERATION_FOUR; only NETWORK_TYPE_NR gives GENERATION_FIVE.
        TelephonyManager.NETWORK_TYPE_LTE -> Generation.GENERATION_FOUR
        TelephonyManager.NETWORK_TYPE_NR -> Generation.GENERATION_FIVE
        else -> Generation.UNKNOWN
    }
}
