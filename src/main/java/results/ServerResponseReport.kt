package results

import job.JobResult

/**
 * The stored result of a server-response job. Latencies and jitter are in ms, packet loss in
 * percent.
 */
data class ServerResponseReport(
    override val jobId: Long,
    override val taskId: Long,
    override val taskName: String,
    override val timestamp: Long,
    override val dataEndpoint: String,
    override val jobType: String,
    val minLatency: Double,
    val maxLatency: Double,
    val averageLatency: Double,
    val medianLatency: Double,
    val latencyDeviation: Double,
    val jitter: Double,
    val packetsSent: Int,
    val packetsReceived: Int,
    val packetLoss: Double,
    val packetSize: Int,
    val packetDelay: Long,
    val testServer: String,
    val timeout: Long,
    val testCount: Int,
    val retryCount: Int,
    val successCount: Int,
    val failureCount: Int,
    val ipAddress: String,
    val host: String,
    val errorMessage: String?,
    val events: String
) : JobResult()
