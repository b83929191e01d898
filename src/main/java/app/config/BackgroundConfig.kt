package app.config

/** Settings for measurements running in the background: telephony updates and their interval in ms. */
data class BackgroundConfig(
    val telephonyUpdatesEnabled: Boolean = false,
    val telephonyUpdateInterval: Long = 0L
)
