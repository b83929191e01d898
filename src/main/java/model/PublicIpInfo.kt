package model

import org.json.JSONObject
import util.JsonHelper

/** The last public IP addresses seen. toJson gives the JSON text that CoreResultMapper reads back. */
data class PublicIpInfo(
    val lastPublicIp: String?,
    val lastPublicIpTimestamp: Long?,
    val lastPublicIps: String?,
) {
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "last_public_ip", lastPublicIp)
        JsonHelper.putNullable(this, "last_public_ip_timestamp", lastPublicIpTimestamp)
        JsonHelper.putNullable(this, "last_public_ips", lastPublicIps)
    }.toString()
}
