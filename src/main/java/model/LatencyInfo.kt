package model

import job.JobResult

/** The LATENCY job's result: one entry per HTTP target measured. */
data class LatencyInfo(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    override val dataEndpoint: String,
    val latUnreliable: Int?,
    val latEvents: String?,
    val targets: List<Target>,
) : JobResult() {
    /** One target's latency figures. */
    data class Target(
        val name: String?,
        val url: String?,
        val mean: Double?,
        val median: Double?,
        val success: Int?,
        val max: Long?,
        val min: Long?,
        val full: String?,
        val nr: Int?,
        val ip: String?,
        val host: String?,
    )
}
