package app.config

/** The video test's settings: the videos to choose from and the player's API and bitrate settings. */
data class VideoConfig(
    val tests: List<VideoConfigItem> = emptyList(),
    val innerTubeConfig: InnerTubeConfig = InnerTubeConfig(),
    val adaptiveConfig: AdaptiveConfig = AdaptiveConfig(),
    // The video test's own settings: length and timeouts in ms, player buffers in ms, how and
    // where a resource is resolved to a stream URL.
    val testLength: Long = 10_000L,
    val loadTimeout: Long = 20_000L,
    val bufferTimeout: Long = 20_000L,
    val globalTimeout: Long = 60_000L,
    val seekingTimeout: Long = 20_000L,
    val videoInfoRequestTimeout: Long = 10_000L,
    val reportInterval: Long = 1_000L,
    val qualitySetting: String = "",
    val playerOptions: String = "",
    val trackOptions: String = "",
    val extraOptions: String = "",
    val minBufferMs: Int = 50_000,
    val maxBufferMs: Int = 50_000,
    val bufferForPlaybackMs: Int = 2_500,
    val bufferForPlaybackAfterRebufferMs: Int = 5_000,
    val urlResolutionMode: String = "REMOTE",
    val remoteResolverUrl: String = "",
    val remoteUrlConfig: String? = null,
    val resourceParams: String = "",
    val resourceHeaders: String = "",
    val resourceOptions: String = ""
)
