package app.results

import job.JobResult

/** The WIFI_SCAN job's result. */
data class WifiScanItem(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    override val dataEndpoint: String,
) : JobResult()
