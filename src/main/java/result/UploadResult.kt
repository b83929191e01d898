/*
 * Carries an upload speed test's measurements as a job result: response time, raw and trimmed
 * speed, file size, per-sample sizes and times as strings, server IP and host, thread count, CDN
 * name, buffers and test duration.
 */
package result

import job.JobResult

/** An upload speed test's result. Speeds in kbit/s, times in ms. */
data class UploadResult(
    override val taskId: Long,
    override val timestamp: Long,
    override val taskName: String,
    override val jobId: Long,
    override val jobType: String,
    val time: Long,
    val uploadTimeResponse: Long,
    val uploadSpeed: Long,
    val trimmedUploadSpeed: Long,
    val uploadFileSize: Long,
    val lastTime: Long?,
    val fileSizes: String?,
    val times: String?,
    val ip: String,
    val host: String,
    val threadCount: Int,
    val cdnName: String,
    val unreliability: Int,
    val events: String?,
    val monitorType: Int,
    val speedBuffer: Long,
    val trimmedSpeedBuffer: Long,
    val testDuration: Long,
    override val dataEndpoint: String = "",
) : JobResult() {
    /**
     * Elapsed reports the recorded time field.
     */
    override val elapsed: Long get() = time
}
