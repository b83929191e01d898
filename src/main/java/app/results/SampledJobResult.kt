package app.results

import job.JobResult

/** A result that holds several sampled results; the upload gives one report per item. */
data class SampledJobResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    override val dataEndpoint: String,
    val items: List<JobResult>,
) : JobResult()
