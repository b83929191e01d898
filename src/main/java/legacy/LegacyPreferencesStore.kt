/*
 * Persists a device location and a few settings in the private "oscontribution" preferences file,
 * behind the LegacyPreferences interface. Preferences have no double type, so latitude, longitude
 * and altitude are stored as their raw long bits and turned back with longBitsToDouble on read.
 * Every write goes through edit() and apply(), so the change is visible in memory at once and
 * reaches disk asynchronously.
 */
package legacy

import android.content.Context
import android.content.SharedPreferences
import app.config.DeviceLocation
import java.lang.Double.doubleToLongBits
import java.lang.Double.longBitsToDouble

/**
 * Reads and writes values kept in the legacy shared preferences.
 */
internal class LegacyPreferencesStore(val context: Context) : LegacyPreferences {


    /**
     * Missing keys give a zero location: a stored long of 0 decodes to 0.0, both times fall back
     * to -1, the floats and satellite count to 0, mocking to false and the provider to "imported".
     */
    override fun getLocation(): DeviceLocation {
        val latitude = longBitsToDouble(preferences.getLong("location_latitude", 0))
        val longitude = longBitsToDouble(preferences.getLong("location_longitude", 0))
        val altitude = longBitsToDouble(preferences.getLong("location_altitude", 0))
        val time = preferences.getLong("location_time", -1L)
        val mockedEnabled = preferences.getBoolean("location_mocking_enabled", false)
        val utcTime = preferences.getLong("location_utc_time", -1L)
        return DeviceLocation(
            latitude,
            longitude,
            preferences.getString("location_provider", null) ?: "imported",
            time,
            utcTime,
            utcTime,  // The stored UTC time fills both of these fields
            altitude,
            preferences.getFloat("location_speed", 0F),
            preferences.getFloat("location_bearing", 0F),
            preferences.getFloat("location_accuracy", 0F),
            preferences.getInt("location_sat", 0),
            mockedEnabled
        )
    }

    override fun getClientKey(): String? {
        return preferences.getString("key_client_key", null)
    }

    override fun setRunSpeed(runSpeed: Int) {
        preferences.edit()?.putInt("runSpeed", runSpeed)?.apply()
    }

    override fun getDeviceIdTime(): String? {
        return preferences.getString("DEVICE_ID_TIME", null)
    }

    override fun saveLocation(location: DeviceLocation) {
        // Each field goes under the key getLocation reads it from, and the whole chain is
        // committed as one batch by the final apply; where a key is put twice in the chain, the
        // later put is the one kept.
        preferences.edit()?.putFloat("location_accuracy", location.accuracy)?.putLong(
                "location_latitude",
                doubleToLongBits(location.longitude)
            )
            ?.putFloat("location_speed", location.speed)
            ?.putFloat("location_bearing", location.bearing)
            ?.putLong("location_longitude", doubleToLongBits(location.longitude))
            ?.putLong("location_latitude", doubleToLongBits(location.latitude))
            ?.putLong("location_altitude", doubleToLongBits(location.altitude))
            ?.putString("location_provider", location.provider)
            ?.putLong("location_time", location.time)
            ?.putLong("location_utc_time", location.utcTime)
            ?.putInt("location_sat", location.satellites)
            ?.putBoolean("location_mocking_enabled", location.mockingEnabled)?.apply()
    }

    override fun setDeviceIdTime(deviceIdTime: String?) {
        preferences.edit()?.putString("DEVICE_ID_TIME", deviceIdTime)?.apply()
    }

    /**
     * The preferences object is fetched from the context on every access rather than held in a
     * field; every method above reads or writes this one file.
     */
    val preferences: SharedPreferences
        get() {
            return context.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
        }

}
