package model

import org.json.JSONObject
import util.JsonHelper

/** The app's standing with the system: foreground, idle, power saving, standby bucket. toJson gives the JSON text that CoreResultMapper reads back. */
data class AppStatus(
    val foregroundAppProcess: Boolean?,
    val isDeviceIdle: Boolean?,
    val isPowerSaveMode: Boolean?,
    val isAppInactive: Boolean?,
    val appStandbyBucket: Int?,
    val isIgnoringBatteryOptimizations: Boolean?,
) {
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "foreground_app_process", foregroundAppProcess)
        JsonHelper.putNullable(this, "is_device_idle", isDeviceIdle)
        JsonHelper.putNullable(this, "is_power_save_mode", isPowerSaveMode)
        JsonHelper.putNullable(this, "is_app_inactive", isAppInactive)
        JsonHelper.putNullable(this, "app_standby_bucket", appStandbyBucket)
        JsonHelper.putNullable(this, "is_ignoring_battery_optimizations", isIgnoringBatteryOptimizations)
    }.toString()
}
