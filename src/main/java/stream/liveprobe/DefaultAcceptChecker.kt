package stream.liveprobe

/**
 * Default PlatformSpecificFetcher that accepts all URLs.
 */
class DefaultAcceptChecker : PlatformSpecificFetcher {
    /**
     * No network access. Every URL is accepted, including an empty one.
     */
    override fun accepts(url: String): Boolean = true
}
