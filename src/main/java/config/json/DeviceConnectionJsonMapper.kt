package config.json

import app.config.DeviceConnection
import app.core.BiConverter
import org.json.JSONObject
import util.JsonHelper

/**
 * One device connection to and from JSON, for TestConfigJsonMapper's connection lists: the fields
 * the device-connection sampling fills (it sets no cell tower or location). Absent values stay out.
 */
class DeviceConnectionJsonMapper : BiConverter<DeviceConnection, JSONObject> {
    override fun convert(input: DeviceConnection): JSONObject = JSONObject().apply {
        put("id", input.id)
        JsonHelper.putNullable(this, "type", input.type)
        JsonHelper.putNullable(this, "mobile_subtype", input.mobileSubtype)
        put("is_connected", input.isConnected)
        JsonHelper.putNullable(this, "start_time", input.startTime)
        JsonHelper.putNullable(this, "end_time", input.endTime)
        JsonHelper.putNullable(this, "wifi_bssid", input.wifiBssid)
        put("is_roaming", input.isRoaming)
    }

    override fun reverse(output: JSONObject): DeviceConnection = DeviceConnection(
        id = output.getString("id"),
        type = JsonHelper.optInteger(output, "type"),
        mobileSubtype = JsonHelper.optInteger(output, "mobile_subtype"),
        isConnected = output.optBoolean("is_connected"),
        startTime = JsonHelper.optLong(output, "start_time"),
        endTime = JsonHelper.optLong(output, "end_time"),
        wifiBssid = JsonHelper.optString(output, "wifi_bssid"),
        isRoaming = output.optBoolean("is_roaming")
    )
}
