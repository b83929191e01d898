package model

import org.json.JSONObject
import util.JsonHelper

/** The physical channel configuration. toJson gives the JSON text that CoreResultMapper reads back. */
data class PhysicalChannel(
    val physicalChannelConfigString: String?,
    val physicalChannelConfigTimestamp: Long?,
) {
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "physical_channel_config_string", physicalChannelConfigString)
        JsonHelper.putNullable(this, "physical_channel_config_timestamp", physicalChannelConfigTimestamp)
    }.toString()
}
