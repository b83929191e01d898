/*
 * Rebuilds typed job results from stored TaskResult rows and serializes them back. Reading looks
 * up the row's job type and has the injected string mapper parse the stored text. It then checks
 * the parsed object is the class expected for that type and stamps it with the row's id. Writing
 * asks the same mapper for text and wraps it in a new row stamped with the current time. A parse
 * failure or class mismatch while reading ends in null rather than an exception.
 */
package app.jobs.mapper

import app.core.BiConverter
import database.TaskResult
import t8.DateTimeRepository
import job.JobResult
import app.result.BuildInfo
import model.DeviceInfo
import app.results.DailyResult
import result.SpeedDownloadReport
import result.ConnectionResult
import app.results.IcmpResult
import model.LatencyInfo
import app.result.PublicIpResult
import result.TriggerResult
import results.ServerResponseReport
import model.TestEventPayloads
import results.ThroughputDownloadReport
import results.ThroughputUploadReport
import result.TracerouteResult
import app.result.UdpTestJobResult
import result.UploadResult
import app.results.WifiScanItem
import app.task.TaskType

/**
 * jobResultMapper handles the text format in both directions: its convert writes a result to text,
 * and its reverse reads text back into a result.
 */
class TaskResultMapper(
    @JvmField val dateTimeRepository: DateTimeRepository,
    @JvmField val jobResultMapper: BiConverter<JobResult?, String>,
) : BiConverter<TaskResult?, JobResult?> {

    /**
     * Returns null for a null row, an unknown type id, a payload of the wrong class, an exception
     * while parsing or copying, or one of the types with no stored result.
     */
    override fun convert(input: TaskResult?): JobResult? {
        if (input == null) return null

        // Checked before any parsing, so an unknown id never reaches the mapper.
        val type = TaskType.fromId(input.jobType) ?: return null
        // A var because the branches assign it from inside let lambdas; it stays null unless a
        // branch succeeds.
        var result: JobResult? = null

        // The single try covers every branch, so an exception from the mapper's reverse or from a
        // copy in any type is absorbed the same way.
        try {
            when (type) {
                // Both video types share one payload class and set the id through withJobId rather
                // than a copy.
                TaskType.NEW_VIDEO, TaskType.VIDEO -> {
                    // The safe cast turns a payload of another class into null instead of a
                    // ClassCastException, so a row whose type and data disagree gives no result.
                    val raw = jobResultMapper.reverse(input.data) as? TestEventPayloads
                    raw?.let { result = it.withJobId(input.id) }
                }

                TaskType.DOWNLOAD_SPEED -> {
                    val raw = jobResultMapper.reverse(input.data) as? SpeedDownloadReport
                    // The copy replaces whatever jobId the stored text held with the row's id, so
                    // the row decides the id.
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.UPLOAD_SPEED -> {
                    val raw = jobResultMapper.reverse(input.data) as? UploadResult
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.CORE -> {
                    val raw = jobResultMapper.reverse(input.data) as? DeviceInfo
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.DAILY -> {
                    val raw = jobResultMapper.reverse(input.data) as? DailyResult
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.LATENCY -> {
                    val raw = jobResultMapper.reverse(input.data) as? LatencyInfo
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.REFLECTION -> {
                    val raw = jobResultMapper.reverse(input.data) as? BuildInfo
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.TRACEROUTE -> {
                    val raw = jobResultMapper.reverse(input.data) as? TracerouteResult
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.UDP -> {
                    val raw = jobResultMapper.reverse(input.data) as? UdpTestJobResult
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.THROUGHPUT_DOWNLOAD -> {
                    val raw = jobResultMapper.reverse(input.data) as? ThroughputDownloadReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.THROUGHPUT_UPLOAD -> {
                    val raw = jobResultMapper.reverse(input.data) as? ThroughputUploadReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.THROUGHPUT_ICMP -> {
                    val raw = jobResultMapper.reverse(input.data) as? IcmpResult
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.THROUGHPUT_SERVER_RESPONSE -> {
                    val raw = jobResultMapper.reverse(input.data) as? ServerResponseReport
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.SCHEDULER_INFO -> {
                    val raw = jobResultMapper.reverse(input.data) as? TriggerResult
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.PUBLIC_IP -> {
                    val raw = jobResultMapper.reverse(input.data) as? PublicIpResult
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                // These types have nothing to rebuild here, so their rows convert to null without
                // the mapper being called.
                TaskType.UPDATE_CONFIG,
                TaskType.VALID_LOCATION,
                TaskType.OPTIONAL_LOCATION,
                TaskType.MANDATORY_LOCATION,
                TaskType.FRESH_LOCATION_OR_WIFI_IP,
                TaskType.SEND_RESULTS,
                TaskType.SEND_DAILY_RESULTS,
                TaskType.SEND_SINGLE_TASK_RESULT,
                TaskType.TRIM_DATABASE_TABLES,
                TaskType.LOW_DATA_TRANSFER -> {
                }

                TaskType.FLUSH_CONNECTION_INFO -> {
                    val raw = jobResultMapper.reverse(input.data) as? ConnectionResult
                    raw?.let { result = it.copy(jobId = input.id) }
                }

                TaskType.WIFI_SCAN -> {
                    val raw = jobResultMapper.reverse(input.data) as? WifiScanItem
                    raw?.let { result = it.copy(jobId = input.id) }
                }
            }
        } catch (_: Exception) {
            // a payload that fails to parse leaves the result null
        }

        return result
    }

    /**
     * Returns null for a null result or when the mapper produces no text; otherwise returns a new
     * row.
     */
    override fun reverse(input: JobResult?): TaskResult? {
        if (input == null) return null

        val json = jobResultMapper.convert(input)
        // If the mapper cannot serialize the result, there is nothing to store, so no row is made.
        if (json == null) return null

        // insertedAt is the wall-clock time of this call, not of the result, so writing the same
        // result twice gives two different timestamps. jobType is taken from the result itself;
        // convert later matches it through TaskType.fromId.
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
