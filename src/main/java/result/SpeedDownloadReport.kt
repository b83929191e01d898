package result

import job.JobResult

/** A download speed test's result. Speeds in kbit/s, times in ms. */
data class SpeedDownloadReport(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    override val dataEndpoint: String,
    val tts: Long,
    val speed: Long,
    val speedTrimmed: Long,
    val size: Long,
    val time: Long?,
    val fileSizes: String?,
    val times: String?,
    val cdn: String,
    val ip: String,
    val host: String,
    val threads: Int,
    val unreliable: Int,
    val events: String?,
) : JobResult()
