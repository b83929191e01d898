package model

import org.json.JSONObject
import util.JsonHelper

/** Whether the screen is on and locked. toJson gives the JSON text that CoreResultMapper reads back. */
data class ScreenState(
    val isScreenOn: Boolean?,
    val isScreenLocked: Boolean?,
) {
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "is_screen_on", isScreenOn)
        JsonHelper.putNullable(this, "is_screen_locked", isScreenLocked)
    }.toString()
}
