package video

/**
 * The settings of one video test run: the chosen item (probability, platform, resource, quality)
 * and the video config's length, timeouts (ms) and options.
 */
data class VideoTestConfig(
    val probability: Int,
    val platform: String,
    val resource: String,
    val quality: String,
    val testLength: Long,
    val loadTimeout: Long,
    val bufferTimeout: Long,
    val reportInterval: Long,
    val qualitySetting: String,
    val playerOptions: String,
    val trackOptions: String,
    val extraOptions: String,
    val urlResolutionMode: String = "",
    val globalTimeout: Long = 0L,
    val seekingTimeout: Long = 0L,
    val videoInfoRequestTimeout: Long = 0L
)
