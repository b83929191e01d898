package app.jobs.mapper

import app.core.BiConverter
import database.TaskResult
import t8.DateTimeRepository
import job.JobResult
import app.result.BuildInfo
import model.DeviceInfo as CoreReport
import app.results.DailyResult as DailyReport
import result.SpeedDownloadReport as DownloadSpeedReport
import result.ConnectionResult as FlushConnectionInfoReport
import app.results.IcmpResult as IcmpReport
import model.LatencyInfo
import app.result.PublicIpResult
import result.TriggerResult as SchedulerInfoReport
import results.ServerResponseReport
import model.TestEventPayloads
import results.ThroughputDownloadReport
import results.ThroughputUploadReport
import result.TracerouteResult as TracerouteReport
import app.result.UdpTestJobResult
import result.UploadResult as UploadSpeedReport
import app.results.WifiScanItem as WifiScanReport
import app.task.TaskType as MeasurementType

/**
 * Maps stored TaskResult rows to typed JobResult objects and back. The payload is kept as the
 * string that jobResultMapper produces and parses.
 */
class TaskResultMapper(
    @JvmField val dateTimeRepository: DateTimeRepository,
    @JvmField val jobResultMapper: BiConverter<JobResult?, String>,
) : BiConverter<TaskResult?, JobResult?> {

    /**
     * Returns null for a null row, an unrecognised job type, a payload that parses to the wrong
     * result class, a parse failure, or a type that stores no result.
     */
    override fun convert(input: TaskResult?): JobResult? {
        if (input == null) return null

        // An unknown jobType id gives null here, before any parsing is tried.
        val type = MeasurementType.fromId(input.jobType) ?: return null
        // Assigned from inside the branch lambdas; it stays null unless a branch parses and casts
        // successfully.
        var result: JobResult? = null

        try {
            when (type) {
                MeasurementType.NEW_VIDEO, MeasurementType.VIDEO -> {
                    // The safe cast turns a payload of another result class into null instead of a
                    // ClassCastException. Video results take the id through withJobId rather than
                    // copy.
                    val raw = jobResultMapper.reverse(input.data) as? TestEventPayloads
                    raw?.let { result = it.withJobId(input.id) }
                }

                MeasurementType.DOWNLOAD_SPEED -> {
                    val raw = jobResultMapper.reverse(input.data) as? DownloadSpeedReport
                    // The row id replaces whatever jobId the parsed payload carried.
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.UPLOAD_SPEED -> {
                    val raw = jobResultMapper.reverse(input.data) as? UploadSpeedReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.CORE -> {
                    val raw = jobResultMapper.reverse(input.data) as? CoreReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.DAILY -> {
                    val raw = jobResultMapper.reverse(input.data) as? DailyReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.LATENCY -> {
                    val raw = jobResultMapper.reverse(input.data) as? LatencyInfo
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.REFLECTION -> {
                    val raw = jobResultMapper.reverse(input.data) as? BuildInfo
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.TRACEROUTE -> {
                    val raw = jobResultMapper.reverse(input.data) as? TracerouteReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.UDP -> {
                    val raw = jobResultMapper.reverse(input.data) as? UdpTestJobResult
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.THROUGHPUT_DOWNLOAD -> {
                    val raw = jobResultMapper.reverse(input.data) as? ThroughputDownloadReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.THROUGHPUT_UPLOAD -> {
                    val raw = jobResultMapper.reverse(input.data) as? ThroughputUploadReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.THROUGHPUT_ICMP -> {
                    val raw = jobResultMapper.reverse(input.data) as? IcmpReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.THROUGHPUT_SERVER_RESPONSE -> {
                    val raw = jobResultMapper.reverse(input.data) as? ServerResponseReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.SCHEDULER_INFO -> {
                    val raw = jobResultMapper.reverse(input.data) as? SchedulerInfoReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.PUBLIC_IP -> {
                    val raw = jobResultMapper.reverse(input.data) as? PublicIpResult
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                // Control and housekeeping types carry no result payload, so these rows always map
                // to null.
                MeasurementType.UPDATE_CONFIG,
                MeasurementType.VALID_LOCATION,
                MeasurementType.OPTIONAL_LOCATION,
                MeasurementType.MANDATORY_LOCATION,
                MeasurementType.FRESH_LOCATION_OR_WIFI_IP,
                MeasurementType.SEND_RESULTS,
                MeasurementType.SEND_DAILY_RESULTS,
                MeasurementType.SEND_SINGLE_TASK_RESULT,
                MeasurementType.TRIM_DATABASE_TABLES,
                MeasurementType.LOW_DATA_TRANSFER -> {
                }

                MeasurementType.FLUSH_CONNECTION_INFO -> {
                    val raw = jobResultMapper.reverse(input.data) as? FlushConnectionInfoReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                MeasurementType.WIFI_SCAN -> {
                    val raw = jobResultMapper.reverse(input.data) as? WifiScanReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }
            }
        } catch (_: Exception) {
            // a payload that fails to parse leaves the result null
        }

        return result
    }

    /**
     * Returns null when jobResultMapper produces no string for the result.
     */
    override fun reverse(input: JobResult?): TaskResult? {
        if (input == null) return null

        val json = jobResultMapper.convert(input)
        if (json == null) return null

        // insertedAt is the wall-clock time of this call, so mapping the same result twice gives
        // rows with different timestamps.
        return TaskResult(
            id = input.id(),
            taskId = input.taskId(),
            taskName = input.taskName(),
            jobType = input.jobType(),
            insertedAt = System.currentTimeMillis(),
            data = json
        )
    }
}
