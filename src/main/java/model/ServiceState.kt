/*
 * Holds the phone's service state, with operator names and registration and bandwidth details kept
 * as text, and writes it as a flat JSON object text.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The phone's service state: operator, roaming, registration. toJson gives the JSON text that CoreResultMapper reads back. */
data class ServiceState(
    val isManual: Boolean,
    val operatorAlphaLong: String?,
    val operatorNumeric: String?,
    val isRoaming: Boolean,
    val state: Int?,
    val isUsingCarrierAggregation: Boolean?,
    val serviceStateContent: String?,
    val cellBandwidths: String?,
    val serviceStateUpdateTime: Long?,
    val networkRegistrationInfo: String?,
) {
    /**
     * Writes ten keys, each the snake-case property name, in declaration order.
     * serviceStateContent, cellBandwidths and networkRegistrationInfo go in as the strings held,
     * not as nested JSON.
     */
    fun toJson(): String = JSONObject().apply {
        // isManual and isRoaming are non-nullable, so a real true or false is always passed for
        // these two keys.
        JsonHelper.putNullable(this, "is_manual", isManual)
        JsonHelper.putNullable(this, "operator_alpha_long", operatorAlphaLong)
        JsonHelper.putNullable(this, "operator_numeric", operatorNumeric)
        JsonHelper.putNullable(this, "is_roaming", isRoaming)
        JsonHelper.putNullable(this, "state", state)
        JsonHelper.putNullable(this, "is_using_carrier_aggregation", isUsingCarrierAggregation)
        JsonHelper.putNullable(this, "service_state_content", serviceStateContent)
        JsonHelper.putNullable(this, "cell_bandwidths", cellBandwidths)
        JsonHelper.putNullable(this, "service_state_update_time", serviceStateUpdateTime)
        JsonHelper.putNullable(this, "network_registration_info", networkRegistrationInfo)
    }.toString()
}
