package app.config

/** Feature switches of the remote config: 5G state detection and device-connection sampling. */
data class FeaturesConfig(
    val enabled: Boolean = false,
    val deviceConnectionEnabled: Boolean = false
)
