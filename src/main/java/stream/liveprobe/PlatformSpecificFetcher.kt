package stream.liveprobe

/** Decides whether a stream URL may be played (also named livecheck.LiveVideoChecker). */
interface PlatformSpecificFetcher {
    fun accepts(url: String): Boolean
}
