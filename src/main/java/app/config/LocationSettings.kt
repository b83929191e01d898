package app.config

/** The result of a location-settings probe: whether location is enabled on the device. */
data class LocationSettings(val isEnabled: Boolean = false)
