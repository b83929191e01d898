/*
 * Holds the serving GSM cell's identity and signal figures as nullable Ints and writes them as a
 * flat JSON object text.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The serving GSM cell. toJson gives the JSON text that CoreResultMapper reads back. */
data class GsmCell(
    val gsmCid: Int?,
    val gsmLac: Int?,
    val gsmMcc: Int?,
    val gsmMnc: Int?,
    val gsmArfcn: Int?,
    val gsmBsic: Int?,
    val gsmAsu: Int?,
    val gsmDbm: Int?,
    val gsmLevel: Int?,
) {
    /**
     * Each of the nine properties goes under gsm_ plus its lower-case name, in declaration order,
     * and each call builds a new object.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "gsm_cid", gsmCid)
        JsonHelper.putNullable(this, "gsm_lac", gsmLac)
        JsonHelper.putNullable(this, "gsm_mcc", gsmMcc)
        JsonHelper.putNullable(this, "gsm_mnc", gsmMnc)
        JsonHelper.putNullable(this, "gsm_arfcn", gsmArfcn)
        JsonHelper.putNullable(this, "gsm_bsic", gsmBsic)
        JsonHelper.putNullable(this, "gsm_asu", gsmAsu)
        JsonHelper.putNullable(this, "gsm_dbm", gsmDbm)
        JsonHelper.putNullable(this, "gsm_level", gsmLevel)
    }.toString()
}
