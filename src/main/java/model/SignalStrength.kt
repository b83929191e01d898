/*
 * Holds one reading of GSM, CDMA and EVDO signal values, a text form and a time, all nullable.
 * toJson writes each property through JsonHelper.putNullable into one JSON object string under a
 * snake_case key.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The signal strength fields. toJson gives the JSON text that CoreResultMapper reads back. */
data class SignalStrength(
    val gsmBitErrorRate: Int?,
    val gsmSignalStrength: Int?,
    val cdmaDbm: Int?,
    val cdmaEcio: Int?,
    val evdoDbm: Int?,
    val evdoEcio: Int?,
    val evdoSnr: Int?,
    val signalStrengthString: String?,
    val signalStrengthTime: Long?,
) {
    /**
     * Each call builds a new JSONObject. The reader matches these exact key strings, so renaming
     * one here breaks the mapping back.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "gsm_bit_error_rate", gsmBitErrorRate)
        JsonHelper.putNullable(this, "gsm_signal_strength", gsmSignalStrength)
        JsonHelper.putNullable(this, "cdma_dbm", cdmaDbm)
        JsonHelper.putNullable(this, "cdma_ecio", cdmaEcio)
        JsonHelper.putNullable(this, "evdo_dbm", evdoDbm)
        JsonHelper.putNullable(this, "evdo_ecio", evdoEcio)
        JsonHelper.putNullable(this, "evdo_snr", evdoSnr)
        JsonHelper.putNullable(this, "signal_strength_string", signalStrengthString)
        // signalStrengthTime is the only Long property; the others are Int or String.
        JsonHelper.putNullable(this, "signal_strength_time", signalStrengthTime)
    }.toString()
}
