package platform

/** The platform, quality and resource of the video a test plays. */
data class VideoPlatformInfo(val platform: String, val quality: String, val resource: String)
