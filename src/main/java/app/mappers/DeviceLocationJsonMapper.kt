/*
 * Serialises a DeviceLocation to a flat JSON string of twelve snake_case keys and parses such a
 * string back. reverse reads every key with the strict get methods, so one missing or mistyped
 * key, a null string, or text that is not a JSON object all end in the catch and give
 * DeviceLocation().
 */
package app.mappers

import app.config.DeviceLocation
import app.core.BiConverter
import org.json.JSONException
import org.json.JSONObject

/** A DeviceLocation as JSON text and back; text that is not a location gives the empty one. */
class DeviceLocationJsonMapper : BiConverter<DeviceLocation, String> {
    /**
     * The three Float fields are widened to Double before put, and reverse narrows them back with
     * toFloat.
     */
    override fun convert(input: DeviceLocation): String = JSONObject()
        .put("latitude", input.latitude)
        .put("longitude", input.longitude)
        .put("provider", input.provider)
        .put("time", input.time)
        .put("utc_time", input.utcTime)
        .put("elapsed_realtime_millis", input.elapsedRealtimeMillis)
        .put("altitude", input.altitude)
        .put("speed", input.speed.toDouble())
        .put("bearing", input.bearing.toDouble())
        .put("accuracy", input.accuracy.toDouble())
        .put("satellites", input.satellites)
        .put("mocking_enabled", input.mockingEnabled)
        .toString()

    override fun reverse(output: String?): DeviceLocation = try {
        // A null string becomes empty text, which JSONObject rejects with a JSONException, so null
        // also yields the empty location.
        val json = JSONObject(output ?: "")
        DeviceLocation(
            json.getDouble("latitude"),
            json.getDouble("longitude"),
            json.getString("provider"),
            json.getLong("time"),
            json.getLong("utc_time"),
            json.getLong("elapsed_realtime_millis"),
            json.getDouble("altitude"),
            json.getDouble("speed").toFloat(),
            json.getDouble("bearing").toFloat(),
            json.getDouble("accuracy").toFloat(),
            json.getInt("satellites"),
            json.getBoolean("mocking_enabled")
        )
    } catch (e: JSONException) {
        DeviceLocation()
    }
}
