/*
 * A mutable record of a download throughput test, filled field by field and handed to
 * DownloadResultListener. Numbers start at zero, strings start empty, and the error and sample
 * lists start null.
 */
package f8

/** What a throughput download test measured; a fresh instance holds the defaults. */
class DownloadResult {
    var speed: Long = 0L
    var averageSpeed: Long = 0L
    var testServer: String = ""
    var ipAddress: String = ""
    var duration: Long = 0L
    var threadCount: Int = 0
    var sampleCount: Int = 0
    var errorCount: Int = 0
    var timeoutCount: Int = 0
    var host: String = ""
    var errorMessage: String? = null
    var speedSamples: List<Long>? = null
    var timeSamples: List<Long>? = null

    /**
     * Leaves out the address, host, duration and sample lists.
     */
    override fun toString(): String =
        "DownloadResult(speed=$speed, averageSpeed=$averageSpeed, testServer=$testServer, threads=$threadCount, " +
            "samples=$sampleCount, errors=$errorCount, timeouts=$timeoutCount, error=$errorMessage)"
}
