/*
 * Holds the public and local addresses the job found, either possibly null, with the shared
 * JobResult fields. elapsed is backed by jobDurationMs, and dataEndpoint defaults to empty.
 */
package app.result

import job.JobResult

/** The PUBLIC_IP job's result. */
data class PublicIpResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    val jobDurationMs: Long,
    val publicIp: String?,
    val localIps: String?,
    override val dataEndpoint: String = "",
) : JobResult() {
    override val elapsed: Long get() = jobDurationMs
}
