/*
 * Holds one battery reading with every field nullable and writes it as a flat JSON object text,
 * one key per field.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** The battery's state. toJson gives the JSON text that CoreResultMapper reads back. */
data class BatteryInfo(
    val level: Int?,
    val scale: Int?,
    val plugged: Int?,
    val status: Int?,
    val technology: String?,
    val temperature: Int?,
    val health: Int?,
    val voltage: Int?,
    val present: Boolean?,
    val currentAverage: Long?,
    val currentNow: Long?,
    val chargeCounter: Long?,
    val energyCounter: Long?,
) {
    /**
     * Builds a new JSONObject on each call and puts the thirteen fields into it in declaration
     * order through JsonHelper.putNullable, then returns its text. The battery-state keys carry a
     * current_battery_ prefix, while the current and counter keys begin with battery_.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "current_battery_level", level)
        JsonHelper.putNullable(this, "current_battery_scale", scale)
        JsonHelper.putNullable(this, "current_battery_plugged", plugged)
        JsonHelper.putNullable(this, "current_battery_status", status)
        JsonHelper.putNullable(this, "current_battery_technology", technology)
        JsonHelper.putNullable(this, "current_battery_temperature", temperature)
        JsonHelper.putNullable(this, "current_battery_health", health)
        JsonHelper.putNullable(this, "current_battery_voltage", voltage)
        JsonHelper.putNullable(this, "current_battery_present", present)
        JsonHelper.putNullable(this, "battery_current_average", currentAverage)
        JsonHelper.putNullable(this, "battery_current_now", currentNow)
        JsonHelper.putNullable(this, "battery_charge_counter", chargeCounter)
        JsonHelper.putNullable(this, "battery_energy_counter", energyCounter)
    }.toString()
}
