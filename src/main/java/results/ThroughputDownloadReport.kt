package results

import job.JobResult

/**
 * The stored result of a throughput download job. Speeds are in kbit/s, times in ms; the sample
 * lists are comma-joined.
 * The fields after [events] are read by the upload converter and keep their defaults here.
 */
data class ThroughputDownloadReport(
    override val jobId: Long,
    override val taskId: Long,
    override val taskName: String,
    override val timestamp: Long,
    override val dataEndpoint: String,
    override val jobType: String,
    val speed: Long,
    val averageSpeed: Long,
    val testServer: String,
    val ipAddress: String,
    val duration: Long,
    val threadCount: Int,
    val sampleCount: Int,
    val errorCount: Int,
    val timeoutCount: Int,
    val host: String,
    val errorMessage: String?,
    val speedSamples: String?,
    val timeSamples: String?,
    val events: String,
    val speedTestBytesOnly: Long = 0L,
    val awsDiagnostic: String? = null,
    val testSize: Int = 0,
    val testStatus: String = "",
    val dnsLookupTime: Long = 0L,
    val ttfa: Long = 0L,
    val ttfb: Long = 0L,
    val awsEdgeLocation: String? = null,
    val awsXCache: String? = null,
    val times: String? = null,
    val cumulativeBytes: String? = null
) : JobResult()
