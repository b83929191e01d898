package app.config

/**
 * One video the video test may play: the platform routine, the resource (video id or URL) and
 * quality; probability is its share in percent among the items.
 */
data class VideoConfigItem(
    val probability: Int,
    val quality: String,
    val resource: String,
    val routine: String
)
