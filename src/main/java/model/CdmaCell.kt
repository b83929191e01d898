/*
 * Holds the serving CDMA cell's identity and signal figures as nullable Ints and writes them as a
 * flat JSON object text.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The serving CDMA cell. toJson gives the JSON text that CoreResultMapper reads back. */
data class CdmaCell(
    val cdmaBsid: Int?,
    val cdmaSysId: Int?,
    val cdmaNetId: Int?,
    val cdmaLat: Int?,
    val cdmaLng: Int?,
    val cdmaAsu: Int?,
    val cdmaDbm: Int?,
    val cdmaEcio: Int?,
    val cdmaLevel: Int?,
    val cdmaEvdoDbm: Int?,
    val cdmaEvdoEcio: Int?,
    val cdmaEvdoLevel: Int?,
    val cdmaEvdoSnr: Int?,
) {
    /**
     * Each of the thirteen properties goes under cdma_ plus its snake-case name, in declaration
     * order, and the EV-DO figures sit under cdma_evdo_. A renamed key no longer matches what a
     * reader of this text looks up.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "cdma_bsid", cdmaBsid)
        JsonHelper.putNullable(this, "cdma_sys_id", cdmaSysId)
        JsonHelper.putNullable(this, "cdma_net_id", cdmaNetId)
        JsonHelper.putNullable(this, "cdma_lat", cdmaLat)
        JsonHelper.putNullable(this, "cdma_lng", cdmaLng)
        JsonHelper.putNullable(this, "cdma_asu", cdmaAsu)
        JsonHelper.putNullable(this, "cdma_dbm", cdmaDbm)
        JsonHelper.putNullable(this, "cdma_ecio", cdmaEcio)
        JsonHelper.putNullable(this, "cdma_level", cdmaLevel)
        JsonHelper.putNullable(this, "cdma_evdo_dbm", cdmaEvdoDbm)
        JsonHelper.putNullable(this, "cdma_evdo_ecio", cdmaEvdoEcio)
        JsonHelper.putNullable(this, "cdma_evdo_level", cdmaEvdoLevel)
        JsonHelper.putNullable(this, "cdma_evdo_snr", cdmaEvdoSnr)
    }.toString()
}
