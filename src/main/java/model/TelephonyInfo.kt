/*
 * Gathers the phone's call, data and roaming state, network and SIM operators, radio types, modem
 * counts, data and metering flags, some SIM values and the DNS servers into one object. toJson
 * writes all twenty-three properties into a JSON object string under snake_case keys. Only the
 * first four properties are non-null; every other one may be null.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The phone's telephony state: call and data state, operators, network types. toJson gives the JSON text that CoreResultMapper reads back. */
data class TelephonyInfo(
    val callState: Int,
    val dataActivity: Int,
    val dataState: Int,
    val isNetworkRoaming: Boolean,
    val networkOperator: String?,
    val simOperator: String?,
    val networkOperatorName: String?,
    val simOperatorName: String?,
    val networkType: Int?,
    val voiceNetworkType: Int?,
    val activeModemCount: Int?,
    val supportedModemCount: Int?,
    val isDataCapable: Boolean?,
    val isDataConnectionAllowed: Boolean?,
    val dataDisabledReasons: String?,
    val capabilitySlicingSupported: Boolean?,
    val equivalentHomePlmns: String?,
    val isActiveNetworkMetered: Boolean?,
    val restrictBackgroundStatus: Int?,
    val simState: Int?,
    val simGroupIdLevel1: String?,
    val accessPointName: String?,
    val dnsServers: String?,
) {
    /**
     * A fresh JSONObject is built per call. The non-null Int and Boolean properties also go
     * through putNullable, so every key is written by the same call.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "call_state", callState)
        JsonHelper.putNullable(this, "data_activity", dataActivity)
        JsonHelper.putNullable(this, "data_state", dataState)
        JsonHelper.putNullable(this, "is_network_roaming", isNetworkRoaming)
        JsonHelper.putNullable(this, "network_operator", networkOperator)
        JsonHelper.putNullable(this, "sim_operator", simOperator)
        JsonHelper.putNullable(this, "network_operator_name", networkOperatorName)
        JsonHelper.putNullable(this, "sim_operator_name", simOperatorName)
        JsonHelper.putNullable(this, "network_type", networkType)
        JsonHelper.putNullable(this, "voice_network_type", voiceNetworkType)
        JsonHelper.putNullable(this, "active_modem_count", activeModemCount)
        JsonHelper.putNullable(this, "supported_modem_count", supportedModemCount)
        JsonHelper.putNullable(this, "is_data_capable", isDataCapable)
        JsonHelper.putNullable(this, "is_data_connection_allowed", isDataConnectionAllowed)
        // dataDisabledReasons and equivalentHomePlmns are already single strings, so any list they
        // stand for is flattened before this object is built.
        JsonHelper.putNullable(this, "data_disabled_reasons", dataDisabledReasons)
        JsonHelper.putNullable(this, "capability_slicing_supported", capabilitySlicingSupported)
        JsonHelper.putNullable(this, "equivalent_home_plmns", equivalentHomePlmns)
        JsonHelper.putNullable(this, "is_active_network_metered", isActiveNetworkMetered)
        JsonHelper.putNullable(this, "restrict_background_status", restrictBackgroundStatus)
        // These three keys match the ones SimInfo.toJson writes, so both JSON texts name these
        // values alike.
        JsonHelper.putNullable(this, "sim_state", simState)
        JsonHelper.putNullable(this, "sim_group_id_level1", simGroupIdLevel1)
        JsonHelper.putNullable(this, "access_point_name", accessPointName)
        // dnsServers goes out as one string value, not as a JSON array.
        JsonHelper.putNullable(this, "dns_servers", dnsServers)
    }.toString()
}
