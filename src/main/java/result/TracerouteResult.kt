package result

import job.JobResult

/** A traceroute's result. */
data class TracerouteResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    override val dataEndpoint: String,
    val time: Long,
    val traceroute: String?,
    val events: String?,
    val endpoint: String?,
    val ipAddress: String?,
) : JobResult()
