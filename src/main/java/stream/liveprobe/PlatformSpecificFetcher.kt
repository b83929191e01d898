package stream.liveprobe

/** Decides whether a stream URL may be played. */
interface PlatformSpecificFetcher {
    fun accepts(url: String): Boolean
}
