/*
 * Holds one snapshot of the active network, with every field nullable. It covers capability flags,
 * transport flags, upstream and downstream bandwidth in kbps, and a free-form capabilities string.
 * toJson walks the 34 properties in declaration order, one key each, and returns the JSON object
 * text.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The active network's capabilities and transports. toJson gives the JSON text that CoreResultMapper reads back. */
data class NetworkCapabilities2(
    val isCaptivePortal: Boolean?,
    val isCbsReachable: Boolean?,
    val isDunEmergencyReachable: Boolean?,
    val isEimsEmergencyReachable: Boolean?,
    val isRunningForeground: Boolean?,
    val isFotaReachable: Boolean?,
    val isIaReachable: Boolean?,
    val isImsReachable: Boolean?,
    val isInternetReachable: Boolean?,
    val isMmsReachable: Boolean?,
    val isNotCongested: Boolean?,
    val isNotMetered: Boolean?,
    val isNotRestricted: Boolean?,
    val isNotRoaming: Boolean?,
    val isNotSuspended: Boolean?,
    val isNotVpn: Boolean?,
    val isRcsReachable: Boolean?,
    val isSuplReachable: Boolean?,
    val isTrusted: Boolean?,
    val isValidated: Boolean?,
    val isWifiP2pReachable: Boolean?,
    val isXcapReachable: Boolean?,
    val isTransportBluetooth: Boolean?,
    val isTransportCellular: Boolean?,
    val isTransportEthernet: Boolean?,
    val isTransportLowpan: Boolean?,
    val isTransportVpn: Boolean?,
    val isTransportWifi: Boolean?,
    val isTransportWifiAware: Boolean?,
    val upstreamBandwidthKbps: Int?,
    val downstreamBandwidthKbps: Int?,
    val isNetworkEnterprise: Boolean?,
    val isConnectedToHeadUnit: Boolean?,
    val capabilities: String?,
) {
    /**
     * A new JSONObject is built on each call and nothing is cached, so the text reflects this
     * instance's values at the time of the call.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "is_captive_portal", isCaptivePortal)
        JsonHelper.putNullable(this, "is_cbs_reachable", isCbsReachable)
        JsonHelper.putNullable(this, "is_dun_emergency_reachable", isDunEmergencyReachable)
        JsonHelper.putNullable(this, "is_eims_emergencyReachable", isEimsEmergencyReachable)
        JsonHelper.putNullable(this, "is_running_foreground", isRunningForeground)
        JsonHelper.putNullable(this, "is_fota_reachable", isFotaReachable)
        JsonHelper.putNullable(this, "is_ia_reachable", isIaReachable)
        JsonHelper.putNullable(this, "is_ims_reachable", isImsReachable)
        JsonHelper.putNullable(this, "is_internet_reachable", isInternetReachable)
        JsonHelper.putNullable(this, "is_mms_reachable", isMmsReachable)
        // The is_not_ keys keep the negative sense of their properties, so true under
        // is_not_congested means the network is not congested. Renaming one to a positive form
        // would invert what a reader takes from the value.
        JsonHelper.putNullable(this, "is_not_congested", isNotCongested)
        JsonHelper.putNullable(this, "is_not_metered", isNotMetered)
        JsonHelper.putNullable(this, "is_not_restricted", isNotRestricted)
        JsonHelper.putNullable(this, "is_not_roaming", isNotRoaming)
        JsonHelper.putNullable(this, "is_not_suspended", isNotSuspended)
        JsonHelper.putNullable(this, "is_not_vpn", isNotVpn)
        // is_not_vpn and is_transport_vpn come from two separate properties, and nothing here
        // keeps them consistent with each other.
        JsonHelper.putNullable(this, "is_rcs_reachable", isRcsReachable)
        JsonHelper.putNullable(this, "is_supl_reachable", isSuplReachable)
        JsonHelper.putNullable(this, "is_trusted", isTrusted)
        JsonHelper.putNullable(this, "is_validated", isValidated)
        JsonHelper.putNullable(this, "is_wifi_p2p_reachable", isWifiP2pReachable)
        JsonHelper.putNullable(this, "is_xcap_reachable", isXcapReachable)
        // The seven is_transport_ keys each hold their own flag, so the text can mark several
        // transports true, or none at all.
        JsonHelper.putNullable(this, "is_transport_bluetooth", isTransportBluetooth)
        JsonHelper.putNullable(this, "is_transport_cellular", isTransportCellular)
        JsonHelper.putNullable(this, "is_transport_ethernet", isTransportEthernet)
        JsonHelper.putNullable(this, "is_transport_lowpan", isTransportLowpan)
        JsonHelper.putNullable(this, "is_transport_vpn", isTransportVpn)
        JsonHelper.putNullable(this, "is_transport_wifi", isTransportWifi)
        JsonHelper.putNullable(this, "is_transport_wifi_aware", isTransportWifiAware)
        // The bandwidths are Ints in kbps, as their names say; for example, 20000 means 20 Mbit/s.
        // No unit conversion happens here.
        JsonHelper.putNullable(this, "upstream_bandwidth_kbps", upstreamBandwidthKbps)
        JsonHelper.putNullable(this, "downstream_bandwidth_kbps", downstreamBandwidthKbps)
        // is_network_enterprise and is_connected_to_head_unit follow the bandwidths, matching
        // declaration order rather than the capability group above.
        JsonHelper.putNullable(this, "is_network_enterprise", isNetworkEnterprise)
        JsonHelper.putNullable(this, "is_connected_to_head_unit", isConnectedToHeadUnit)
        // The capabilities string is written last, as held, and is not parsed into the flags
        // above.
        JsonHelper.putNullable(this, "capabilities", capabilities)
    }.toString()
}
