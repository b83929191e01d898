/*
 * Holds the device's mobile-data settings, all nullable, and writes them as a flat JSON object
 * text with upper-case keys.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The device's mobile-data settings. toJson gives the JSON text that CoreResultMapper reads back. */
data class MobileSettings(
    val isDataEnabled: Boolean?,
    val preferredNetworkMode: Int?,
    val isAdaptiveConnectivityEnabled: Boolean?,
    val isAirplaneModeEnabled: Boolean?,
    val isTethering: Boolean?,
) {
    /**
     * The keys are fixed upper-case strings, so renaming a property leaves the stored text
     * unchanged.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "IS_DATA_ENABLED", isDataEnabled)
        JsonHelper.putNullable(this, "PREFERRED_NETWORK_MODE", preferredNetworkMode)
        JsonHelper.putNullable(this, "IS_ADAPTIVE_CONNECTIVITY_ENABLED", isAdaptiveConnectivityEnabled)
        // isAirplaneModeEnabled is stored as KEY_IS_AIRPLANE_MODE_ON, the one key with a KEY_
        // prefix.
        JsonHelper.putNullable(this, "KEY_IS_AIRPLANE_MODE_ON", isAirplaneModeEnabled)
        JsonHelper.putNullable(this, "IS_TETHERING", isTethering)
    }.toString()
}
