/*
 * Carries the job's app, device and config facts alongside the fields every JobResult shares.
 * dataEndpoint defaults to empty.
 */
package app.result

import job.JobResult

/** The REFLECTION job's result: the app's and device's versions and config. */
data class BuildInfo(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    val time: Long,
    val appVersionCode: String,
    val dcVersionCode: String,
    val dbVersionCode: Int,
    val androidVersion: String,
    val androidSdk: String,
    val clientVersionCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val reflection: String,
    override val dataEndpoint: String = "",
) : JobResult() {
    /**
     * JobResult's elapsed reports this result's time field.
     */
    override val elapsed: Long get() = time
}
