/*
 * Carries one SIM's carrier ids and names, its state, group id level 1 and access point name, all
 * nullable. toJson writes them into one JSON object string under snake_case keys.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The SIM card's carrier and state. toJson gives the JSON text that CoreResultMapper reads back. */
data class SimInfo(
    val simCarrierId: Int?,
    val simCarrierName: String?,
    val simSpecificCarrierId: Int?,
    val simSpecificCarrierName: String?,
    val simState: Int?,
    val simGroupIdLevel1: String?,
    val accessPointName: String?,
) {
    /**
     * Each call builds a fresh JSONObject. TelephonyInfo.toJson also writes the keys sim_state,
     * sim_group_id_level1 and access_point_name, so both texts use the same names for these
     * values.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "sim_carrier_id", simCarrierId)
        JsonHelper.putNullable(this, "sim_carrier_name", simCarrierName)
        JsonHelper.putNullable(this, "sim_specific_carrier_id", simSpecificCarrierId)
        JsonHelper.putNullable(this, "sim_specific_carrier_name", simSpecificCarrierName)
        JsonHelper.putNullable(this, "sim_state", simState)
        JsonHelper.putNullable(this, "sim_group_id_level1", simGroupIdLevel1)
        JsonHelper.putNullable(this, "access_point_name", accessPointName)
    }.toString()
}
