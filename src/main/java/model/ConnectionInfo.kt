package model

import org.json.JSONObject
import util.JsonHelper

/** The device connection this snapshot belongs to. toJson gives the JSON text that CoreResultMapper reads back. */
data class ConnectionInfo(
    val connectionId: String?,
    val connectionStartTime: Long?,
) {
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "connection_id", connectionId)
        JsonHelper.putNullable(this, "connection_start_time", connectionStartTime)
    }.toString()
}
