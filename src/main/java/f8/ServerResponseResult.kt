/*
 * A mutable record of one server-response test, filled field by field and handed to
 * ServerResponseResultListener. Numbers start at zero, strings start empty and the error starts
 * null.
 */
package f8

/** What a server-response test measured: latencies and jitter in ms, packet loss in percent. */
class ServerResponseResult {
    var minLatency: Double = 0.0
    var maxLatency: Double = 0.0
    var averageLatency: Double = 0.0
    var medianLatency: Double = 0.0
    var latencyDeviation: Double = 0.0
    var jitter: Double = 0.0
    var packetsSent: Int = 0
    var packetsReceived: Int = 0
    var packetLoss: Double = 0.0
    var packetSize: Int = 0
    var packetDelay: Long = 0L
    var testServer: String = ""
    var timeout: Long = 0L
    var testCount: Int = 0
    var retryCount: Int = 0
    var successCount: Int = 0
    var failureCount: Int = 0
    var ipAddress: String = ""
    var host: String = ""
    var errorMessage: String? = null

    /**
     * Leaves out min, max, median, deviation, the retry and success counts, and the addresses.
     */
    override fun toString(): String =
        "ServerResponseResult(average=$averageLatency, jitter=$jitter, sent=$packetsSent, " +
            "received=$packetsReceived, loss=$packetLoss, error=$errorMessage)"
}
