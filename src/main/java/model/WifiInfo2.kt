/*
 * Describes the connected Wi-Fi network and link: identity, frequencies and channel width, rssi
 * and level, link speeds, security, Passpoint details, scan age, whether Wi-Fi is on and a text
 * form. All twenty-seven properties are nullable. toJson writes each one under its own snake_case
 * key in one JSON object string.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The connected Wi-Fi network. toJson gives the JSON text that CoreResultMapper reads back. */
data class WifiInfo2(
    val bssid: String?,
    val frequency: Int?,
    val ssid: String?,
    val isHiddenSsid: Boolean?,
    val linkPsd: Int?,
    val rssi: Int?,
    val ip: Int?,
    val supplicantState: String?,
    val capabilities: String?,
    val centerFq0: Int?,
    val centerFq1: Int?,
    val channelWidth: Int?,
    val freq: Int?,
    val is80211mcResponder: Boolean?,
    val isPasspoint: Boolean?,
    val level: Int?,
    val operatorName: String?,
    val venueName: String?,
    val scanAge: Long?,
    val wifiOn: Boolean?,
    val wifiStandard: Int?,
    val subscriptionId: Int?,
    val wifiTxLinkSpeedMbps: Int?,
    val wifiRxLinkSpeedMbps: Int?,
    val wifiProvisionerCarrierName: String?,
    val wifiCurrentSecurityType: Int?,
    val wifiInfoString: String?,
) {
    /**
     * A fresh JSONObject is built per call. The lines follow the constructor's order, so a new
     * property needs a line here with the key name the reader expects.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "bssid", bssid)
        // frequency and freq are separate properties with separate keys; neither is derived from
        // the other here.
        JsonHelper.putNullable(this, "frequency", frequency)
        JsonHelper.putNullable(this, "ssid", ssid)
        JsonHelper.putNullable(this, "is_hidden_ssid", isHiddenSsid)
        JsonHelper.putNullable(this, "link_psd", linkPsd)
        JsonHelper.putNullable(this, "rssi", rssi)
        // ip is an Int, so the address is written as a number, not as dotted text.
        JsonHelper.putNullable(this, "ip", ip)
        JsonHelper.putNullable(this, "supplicant_state", supplicantState)
        JsonHelper.putNullable(this, "capabilities", capabilities)
        // center_fq_0 and center_fq_1 put an underscore before the digit, while
        // is_80211mc_responder below keeps its digits joined.
        JsonHelper.putNullable(this, "center_fq_0", centerFq0)
        JsonHelper.putNullable(this, "center_fq_1", centerFq1)
        JsonHelper.putNullable(this, "channel_width", channelWidth)
        JsonHelper.putNullable(this, "freq", freq)
        JsonHelper.putNullable(this, "is_80211mc_responder", is80211mcResponder)
        JsonHelper.putNullable(this, "is_passpoint", isPasspoint)
        JsonHelper.putNullable(this, "level", level)
        JsonHelper.putNullable(this, "operator_name", operatorName)
        JsonHelper.putNullable(this, "venue_name", venueName)
        JsonHelper.putNullable(this, "scan_age", scanAge)
        JsonHelper.putNullable(this, "wifi_on", wifiOn)
        JsonHelper.putNullable(this, "wifi_standard", wifiStandard)
        // subscription_id is also a key in SubscriptionInfo.toJson.
        JsonHelper.putNullable(this, "subscription_id", subscriptionId)
        JsonHelper.putNullable(this, "wifi_tx_link_speed_mbps", wifiTxLinkSpeedMbps)
        JsonHelper.putNullable(this, "wifi_rx_link_speed_mbps", wifiRxLinkSpeedMbps)
        JsonHelper.putNullable(this, "wifi_provisioner_carrier_name", wifiProvisionerCarrierName)
        JsonHelper.putNullable(this, "wifi_current_security_type", wifiCurrentSecurityType)
        JsonHelper.putNullable(this, "wifi_info_string", wifiInfoString)
    }.toString()
}
