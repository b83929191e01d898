package app.location

import app.config.DeviceLocation

/**
 * Decides whether a location fix is still good for a task: a valid fix no older than maxAgeMs.
 * minDistance is how far the device must move for its location to count as improved.
 */
class LocationValidator(private val locationConfig: Config = Config()) {
    class Config(val minDistance: Float = 100f, val maxAgeMs: Long = 10 * 60 * 1000L)

    fun config(): Config = locationConfig

    fun isValid(location: DeviceLocation): Boolean =
        location.isValid() && System.currentTimeMillis() - location.time <= locationConfig.maxAgeMs
}
