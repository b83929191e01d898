package app.results

import job.JobResult

/** A result that holds several speed results; the upload gives one report per item. */
data class SpeedJobResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    override val dataEndpoint: String,
    val items: List<JobResult>,
) : JobResult()
