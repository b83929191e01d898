/*
 * Holds the device, app, SIM, hardware, location and locale facts gathered for an upload, and
 * writes them with toJson as one flat JSON object. Each of the forty-two properties gets its own
 * snake_case key, in declaration order.
 */
package app.config

import org.json.JSONObject
import util.JsonHelper

/** The device and app facts every upload starts with, as its "installation" object. */
data class DeviceInstallationInfo(
    val model: String?,
    val manufacturer: String?,
    val manufacturerCode: String?,
    val appVersionCode: String,
    val deviceType: String,
    val simOperator: String?,
    val networkOperator: String?,
    val timeMillis: String,
    val secretKey: String,
    val architecture: String?,
    val typeAllocationCode: String?,
    val identifier: String,
    val appVersionName: String?,
    val targetSdk: String,
    val hasGps: Boolean,
    val hasStylus: Boolean,
    val hasWifi: Boolean,
    val hasTelephony: Boolean,
    val hasCore: Boolean,
    val hasSpeeds: Boolean,
    val hasWifiSpeeds: Boolean,
    val cellName: String,
    val gmsVersion: Int,
    val lat: Double?,
    val lng: Double?,
    val operatorName: String?,
    val simOperatorName: String?,
    val simSlots: Int,
    val version: Int,
    val socManufacturer: String?,
    val socModel: String?,
    val sku: String?,
    val odmSku: String?,
    val tags: String?,
    val totalRam: Long,
    val totalStorage: Long,
    val language: String?,
    val countryCode: String?,
    val userAgent: String?,
    val screenW: Int?,
    val screenH: Int?,
    val hardware: String?,
) {
    /**
     * Every property goes through JsonHelper.putNullable, nullable or not, so that one helper
     * decides how each value lands in the object. The keys are the property names in snake_case,
     * so renaming a key changes the shape of every upload.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        JsonHelper.putNullable(this, "model", model)
        JsonHelper.putNullable(this, "manufacturer", manufacturer)
        JsonHelper.putNullable(this, "manufacturer_code", manufacturerCode)
        // app_version_code is held as a String, so it goes out as text, not as a number.
        JsonHelper.putNullable(this, "app_version_code", appVersionCode)
        JsonHelper.putNullable(this, "device_type", deviceType)
        JsonHelper.putNullable(this, "sim_operator", simOperator)
        JsonHelper.putNullable(this, "network_operator", networkOperator)
        // time_millis is also a String, so the timestamp is written as text.
        JsonHelper.putNullable(this, "time_millis", timeMillis)
        JsonHelper.putNullable(this, "secret_key", secretKey)
        JsonHelper.putNullable(this, "architecture", architecture)
        JsonHelper.putNullable(this, "type_allocation_code", typeAllocationCode)
        JsonHelper.putNullable(this, "identifier", identifier)
        JsonHelper.putNullable(this, "app_version_name", appVersionName)
        JsonHelper.putNullable(this, "target_sdk", targetSdk)
        // The seven has_ flags are non-null Booleans and are written as given.
        JsonHelper.putNullable(this, "has_gps", hasGps)
        JsonHelper.putNullable(this, "has_stylus", hasStylus)
        JsonHelper.putNullable(this, "has_wifi", hasWifi)
        JsonHelper.putNullable(this, "has_telephony", hasTelephony)
        JsonHelper.putNullable(this, "has_core", hasCore)
        JsonHelper.putNullable(this, "has_speeds", hasSpeeds)
        JsonHelper.putNullable(this, "has_wifi_speeds", hasWifiSpeeds)
        JsonHelper.putNullable(this, "cell_name", cellName)
        JsonHelper.putNullable(this, "gms_version", gmsVersion)
        // lat and lng are nullable and are put separately, so one can be null while the other is
        // not; screen_w and screen_h behave the same way.
        JsonHelper.putNullable(this, "lat", lat)
        JsonHelper.putNullable(this, "lng", lng)
        JsonHelper.putNullable(this, "operator_name", operatorName)
        JsonHelper.putNullable(this, "sim_operator_name", simOperatorName)
        JsonHelper.putNullable(this, "sim_slots", simSlots)
        JsonHelper.putNullable(this, "version", version)
        JsonHelper.putNullable(this, "soc_manufacturer", socManufacturer)
        JsonHelper.putNullable(this, "soc_model", socModel)
        JsonHelper.putNullable(this, "sku", sku)
        JsonHelper.putNullable(this, "odm_sku", odmSku)
        JsonHelper.putNullable(this, "tags", tags)
        // total_ram and total_storage are Longs, so values beyond the Int range keep their full
        // size.
        JsonHelper.putNullable(this, "total_ram", totalRam)
        JsonHelper.putNullable(this, "total_storage", totalStorage)
        JsonHelper.putNullable(this, "language", language)
        JsonHelper.putNullable(this, "country_code", countryCode)
        JsonHelper.putNullable(this, "user_agent", userAgent)
        JsonHelper.putNullable(this, "screen_w", screenW)
        JsonHelper.putNullable(this, "screen_h", screenH)
        JsonHelper.putNullable(this, "hardware", hardware)
    }
}
