package app.config

/**
 * A location fix of the device. The default one (no provider, no time) is not valid.
 */
data class DeviceLocation(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val provider: String = "",
    val time: Long = -1L,
    val utcTime: Long = -1L,
    val elapsedRealtimeMillis: Long = -1L,
    val altitude: Double = 0.0,
    val speed: Float = 0F,
    val bearing: Float = 0F,
    val accuracy: Float = 0F,
    val satellites: Int = 0,
    val mockingEnabled: Boolean = false
) {
    /** A fix needs a provider, a time and a position other than 0,0. */
    fun isValid(): Boolean = provider.isNotEmpty() && time > 0 && !(latitude == 0.0 && longitude == 0.0)
}
