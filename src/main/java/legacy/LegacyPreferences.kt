/*
 * Reads and writes the legacy SDK's location, client key, run speed and device-id time.
 */
package legacy

import app.config.DeviceLocation

/** The legacy SDK's stored settings. */
interface LegacyPreferences {
    fun getLocation(): DeviceLocation

    fun getClientKey(): String?

    fun setRunSpeed(runSpeed: Int)

    fun getDeviceIdTime(): String?

    fun saveLocation(location: DeviceLocation)

    fun setDeviceIdTime(deviceIdTime: String?)
}
