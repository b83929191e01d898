package app.results

import job.JobResult

/** The DAILY job's result. */
data class DailyResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    override val dataEndpoint: String,
) : JobResult()
