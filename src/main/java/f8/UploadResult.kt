/*
 * A mutable record of an upload throughput test, handed to UploadResultListener. Unlike the
 * download record, it counts bytes sent and has no timeout count or error message.
 */
package f8

/** What a throughput upload test measured; a fresh instance holds the defaults. */
class UploadResult {
    var speed: Long = 0L
    var averageSpeed: Long = 0L
    var testServer: String = ""
    var duration: Long = 0L
    var bytesSent: Long = 0L
    var threadCount: Int = 0
    var sampleCount: Int = 0
    var errorCount: Int = 0
    var ipAddress: String = ""
    var host: String = ""
    var speedSamples: List<Long>? = null
    var timeSamples: List<Long>? = null

    override fun toString(): String =
        "UploadResult(speed=$speed, averageSpeed=$averageSpeed, testServer=$testServer, bytesSent=$bytesSent, " +
            "threads=$threadCount, samples=$sampleCount, errors=$errorCount)"
}
