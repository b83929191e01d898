package model

import org.json.JSONObject
import util.JsonHelper

/** Which location and phone-state permissions the app holds. toJson gives the JSON text that CoreResultMapper reads back. */
data class Permissions(
    val hasReadPhoneState: Int,
    val hasFineLocation: Int,
    val hasCoarseLocation: Int,
    val hasAccessBackgroundLocation: Int?,
) {
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "has_read_phone_state", hasReadPhoneState)
        JsonHelper.putNullable(this, "has_fine_location", hasFineLocation)
        JsonHelper.putNullable(this, "has_coarse_location", hasCoarseLocation)
        JsonHelper.putNullable(this, "has_access_background_location", hasAccessBackgroundLocation)
    }.toString()
}
