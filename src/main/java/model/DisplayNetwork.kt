package model

import org.json.JSONObject
import util.JsonHelper

/** The network type the status bar shows. toJson gives the JSON text that CoreResultMapper reads back. */
data class DisplayNetwork(
    val displayNetworkTypeInt: Int?,
    val displayOverrideNetworkTypeInt: Int?,
    val displayNetworkTypeUpdateTime: Long?,
) {
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "display_network_type_int", displayNetworkTypeInt)
        JsonHelper.putNullable(this, "display_override_network_type_int", displayOverrideNetworkTypeInt)
        JsonHelper.putNullable(this, "display_network_type_update_time", displayNetworkTypeUpdateTime)
    }.toString()
}
