package model

import org.json.JSONObject
import util.JsonHelper

/** LTE signal values read by reflection. toJson gives the JSON text that CoreResultMapper reads back. */
data class LteSignal(
    val lteRsrpReflection: Int?,
    val lteRsrqReflection: Int?,
    val lteRssnrReflection: Int?,
    val lteCqiReflection: Int?,
) {
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "lte_rsrp_reflection", lteRsrpReflection)
        JsonHelper.putNullable(this, "lte_rsrq_reflection", lteRsrqReflection)
        JsonHelper.putNullable(this, "lte_rssnr_reflection", lteRssnrReflection)
        JsonHelper.putNullable(this, "lte_cqi_reflection", lteCqiReflection)
    }.toString()
}
