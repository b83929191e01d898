/*
 * Holds one Wi-Fi DHCP lease as nullable Ints and writes it as a flat JSON object text.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The Wi-Fi network's DHCP lease. toJson gives the JSON text that CoreResultMapper reads back. */
data class DhcpInfo2(
    val dns1: Int?,
    val dns2: Int?,
    val gateway: Int?,
    val dhcpIp: Int?,
    val leaseDur: Int?,
    val netmask: Int?,
    val serverAddress: Int?,
) {
    /**
     * Keys are the snake-case property names (dhcpIp becomes dhcp_ip). Addresses go out as the Int
     * values held, with no conversion to dotted text here.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "dns1", dns1)
        JsonHelper.putNullable(this, "dns2", dns2)
        JsonHelper.putNullable(this, "gateway", gateway)
        JsonHelper.putNullable(this, "dhcp_ip", dhcpIp)
        JsonHelper.putNullable(this, "lease_dur", leaseDur)
        JsonHelper.putNullable(this, "netmask", netmask)
        JsonHelper.putNullable(this, "server_address", serverAddress)
    }.toString()
}
