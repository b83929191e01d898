package app.config

/** Where and as which client the video test asks the video platform's API for a video's streams. */
data class InnerTubeConfig(
    val url: String = "",
    val key: String = "",
    val clientName: String = "",
    val clientVersion: String = ""
)
