package app.config

/** The video player's adaptive-bitrate settings; bitrates in bits per second, times in ms. */
data class AdaptiveConfig(
    val minDurationForQualityIncreaseMs: Int = 10_000,
    val maxDurationForQualityDecreaseMs: Int = 25_000,
    val minDurationToRetainAfterDiscardMs: Int = 25_000,
    val bandwidthFraction: Float = 0.7f,
    val initialBitrateEstimate: Long = 1_000_000L,
    val slidingWindowMaxWeight: Int = 2000,
    val bandwidthOverride: Int = 0,
    val initialBitrateEstimateWifi: Long = 1_000_000L,
    val initialBitrateEstimate2g: Long = 1_000_000L,
    val initialBitrateEstimate3g: Long = 1_000_000L,
    val initialBitrateEstimateLte: Long = 1_000_000L,
    val initialBitrateEstimate5g: Long = 1_000_000L,
    val initialBitrateEstimate5gSa: Long = 1_000_000L,
    val initialBitrateEstimate5gNsa: Long = 1_000_000L,
    val initialBitrateEstimate5gMmwave: Long = 1_000_000L,
    val liveTargetOffsetMs: Long = -1L,
    val liveMinOffsetMs: Long = -1L,
    val liveMaxOffsetMs: Long = -1L,
    val ignoreDeviceScreenResolution: Boolean = false
)
