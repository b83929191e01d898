/*
 * Holds the serving LTE cell's identity, signal and connection-status figures as nullable Ints and
 * writes them as a flat JSON object text.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The serving LTE cell. toJson gives the JSON text that CoreResultMapper reads back. */
data class LteCell(
    val lteCi: Int?,
    val ltePci: Int?,
    val lteTac: Int?,
    val lteMnc: Int?,
    val lteMcc: Int?,
    val lteEarfcn: Int?,
    val lteAsu: Int?,
    val lteDbm: Int?,
    val lteLevel: Int?,
    val lteRsrq: Int?,
    val lteRssnr: Int?,
    val lteTimingAdvance: Int?,
    val lteCellInfoConnectionStatus: Int?,
) {
    /**
     * Writes thirteen keys, each lte_ plus the snake-case property name, in declaration order,
     * into a new object built on each call.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "lte_ci", lteCi)
        JsonHelper.putNullable(this, "lte_pci", ltePci)
        JsonHelper.putNullable(this, "lte_tac", lteTac)
        JsonHelper.putNullable(this, "lte_mnc", lteMnc)
        JsonHelper.putNullable(this, "lte_mcc", lteMcc)
        JsonHelper.putNullable(this, "lte_earfcn", lteEarfcn)
        JsonHelper.putNullable(this, "lte_asu", lteAsu)
        JsonHelper.putNullable(this, "lte_dbm", lteDbm)
        JsonHelper.putNullable(this, "lte_level", lteLevel)
        JsonHelper.putNullable(this, "lte_rsrq", lteRsrq)
        JsonHelper.putNullable(this, "lte_rssnr", lteRssnr)
        JsonHelper.putNullable(this, "lte_timing_advance", lteTimingAdvance)
        // Even the longest key, lte_cell_info_connection_status, mirrors its property name, so the
        // lte_ plus snake-case rule holds for every field.
        JsonHelper.putNullable(this, "lte_cell_info_connection_status", lteCellInfoConnectionStatus)
    }.toString()
}
