package app.results

import job.JobResult

/** The THROUGHPUT_ICMP job's result. */
data class IcmpResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    override val dataEndpoint: String,
) : JobResult()
