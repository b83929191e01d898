package stream.liveprobe

/**
 * PlatformSpecificFetcher that accepts every URL.
 */
class PassThroughChecker : PlatformSpecificFetcher {
    /**
     * No network access. Every URL is accepted, including an empty one.
     */
    override fun accepts(url: String): Boolean = true
}
