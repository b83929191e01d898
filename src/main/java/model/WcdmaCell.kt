/*
 * Holds the identity (cid, lac, mcc, mnc, psc, uarfcn) and the signal values (asu, dbm, level) of
 * the serving WCDMA cell, all nullable Ints. toJson writes them into one JSON object string under
 * snake_case keys.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The serving WCDMA cell. toJson gives the JSON text that CoreResultMapper reads back. */
data class WcdmaCell(
    val wcdmaCid: Int?,
    val wcdmaLac: Int?,
    val wcdmaMcc: Int?,
    val wcdmaMnc: Int?,
    val wcdmaPsc: Int?,
    val wcdmaUarfcn: Int?,
    val csWcdmaAsu: Int?,
    val csWcdmaDbm: Int?,
    val csWcdmaLevel: Int?,
) {
    /**
     * Identity keys carry the wcdma_ prefix and signal keys the cs_wcdma_ prefix; the reader
     * expects these exact strings.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "wcdma_cid", wcdmaCid)
        JsonHelper.putNullable(this, "wcdma_lac", wcdmaLac)
        JsonHelper.putNullable(this, "wcdma_mcc", wcdmaMcc)
        JsonHelper.putNullable(this, "wcdma_mnc", wcdmaMnc)
        JsonHelper.putNullable(this, "wcdma_psc", wcdmaPsc)
        JsonHelper.putNullable(this, "wcdma_uarfcn", wcdmaUarfcn)
        JsonHelper.putNullable(this, "cs_wcdma_asu", csWcdmaAsu)
        JsonHelper.putNullable(this, "cs_wcdma_dbm", csWcdmaDbm)
        JsonHelper.putNullable(this, "cs_wcdma_level", csWcdmaLevel)
    }.toString()
}
