package result

import job.JobResult

/** A speed test server entry's result. */
data class SpeedResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    override val dataEndpoint: String,
) : JobResult()
