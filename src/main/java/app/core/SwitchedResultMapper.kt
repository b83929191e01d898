/*
 * The kind given at construction picks one of three types, and toJson and fromJson switch on it
 * the same way, so a stored object is read back by the branch that wrote it. Both report writers
 * add their keys on top of the shared fields. Each parser reads back the same keys: required ones
 * with get* and nullable ones with JsonHelper's opt readers. A WifiScanItem holds only the shared
 * fields. Key names such as SPEED, HOST and TIMES recur in both reports but are read only by the
 * branch of their own kind.
 */
package app.core

import app.results.WifiScanItem
import job.JobResult
import org.json.JSONObject
import result.SpeedDownloadReport
import results.ThroughputUploadReport
import util.JsonHelper

/** Kind 0 stores SpeedDownloadReport, 1 ThroughputUploadReport and any other kind WifiScanItem. */
class SwitchedResultMapper(@JvmField val kind: Int) : BaseResultMapper<JobResult>() {
    override fun toJson(jobResult: JobResult): JSONObject = when (kind) {
        // 0 and 1 pick the two reports; any other value, negative ones included, picks
        // WifiScanItem, and a result of the wrong type fails the cast.
        0 -> speedDownloadReportToJson(jobResult as SpeedDownloadReport)
        1 -> throughputUploadReportToJson(jobResult as ThroughputUploadReport)
        else -> wifiScanItemToJson(jobResult as WifiScanItem)
    }

    override fun fromJson(json: JSONObject): JobResult = when (kind) {
        0 -> parseSpeedDownloadReport(json)
        1 -> parseThroughputUploadReport(json)
        else -> parseWifiScanItem(json)
    }

    fun speedDownloadReportToJson(input: SpeedDownloadReport): JSONObject {
        val result = super.toJson(input)
        // TTS, SPEED, SPEED_TRIMMED and SIZE are longs, read back with getLong.
        result.put("TTS", input.tts)
        result.put("SPEED", input.speed)
        result.put("SPEED_TRIMMED", input.speedTrimmed)
        result.put("SIZE", input.size)
        // RESULT_TIME, FILE_SIZES, TIMES and EVENTS are this report's nullable keys; all the
        // others must be present for parsing to succeed.
        JsonHelper.putNullable(result, "RESULT_TIME", input.time)
        JsonHelper.putNullable(result, "FILE_SIZES", input.fileSizes)
        JsonHelper.putNullable(result, "TIMES", input.times)
        result.put("CDN", input.cdn)
        result.put("IP", input.ip)
        result.put("HOST", input.host)
        result.put("THREADS", input.threads)
        // UNRELIABLE is stored as an int and read with getInt, like THREADS.
        result.put("UNRELIABLE", input.unreliable)
        JsonHelper.putNullable(result, "EVENTS", input.events)
        return result
    }

    fun parseSpeedDownloadReport(input: JSONObject): SpeedDownloadReport {
        // The shared fields come from readMeta, which throws when TASK_ID, TIMESTAMP, TASK_NAME,
        // JOB_ID or JOB_TYPE is missing.
        val meta = readMeta(input)
        return SpeedDownloadReport(
            taskId = meta.taskId,
            timestamp = meta.timestamp,
            taskName = meta.taskName,
            jobId = meta.jobId,
            jobType = meta.jobType,
            dataEndpoint = meta.dataEndpoint,
            tts = input.getLong("TTS"),
            speed = input.getLong("SPEED"),
            speedTrimmed = input.getLong("SPEED_TRIMMED"),
            size = input.getLong("SIZE"),
            time = JsonHelper.optLong(input, "RESULT_TIME"),
            fileSizes = JsonHelper.optString(input, "FILE_SIZES"),
            times = JsonHelper.optString(input, "TIMES"),
            cdn = input.getString("CDN"),
            ip = input.getString("IP"),
            host = input.getString("HOST"),
            threads = input.getInt("THREADS"),
            unreliable = input.getInt("UNRELIABLE"),
            events = JsonHelper.optString(input, "EVENTS"),
        )
    }

    fun throughputUploadReportToJson(input: ThroughputUploadReport): JSONObject {
        val result = super.toJson(input)
        // Here EVENTS is a required key written with put and read with getString, unlike in the
        // download report, where it is nullable.
        result.put("SPEED", input.speed)
        result.put("AVERAGE_SPEED", input.averageSpeed)
        result.put("TEST_SERVER", input.testServer)
        result.put("DURATION", input.duration)
        result.put("BYTES_SENT", input.bytesSent)
        result.put("THREAD_COUNT", input.threadCount)
        result.put("SAMPLE_COUNT", input.sampleCount)
        result.put("ERROR_COUNT", input.errorCount)
        result.put("IP_ADDRESS", input.ipAddress)
        result.put("HOST", input.host)
        // Six keys are nullable in this report: the two sample lists, the two AWS values, TIMES
        // and CUMULATIVE_BYTES.
        JsonHelper.putNullable(result, "SPEED_SAMPLES", input.speedSamples)
        JsonHelper.putNullable(result, "TIME_SAMPLES", input.timeSamples)
        result.put("EVENTS", input.events)
        result.put("SPEED_TEST_BYTES_ONLY", input.speedTestBytesOnly)
        result.put("TEST_SERVER_TIMESTAMP", input.testServerTimestamp)
        // TEST_SIZE is an int, while the byte and time counters around it are longs.
        result.put("TEST_SIZE", input.testSize)
        result.put("TEST_STATUS", input.testStatus)
        result.put("DNS_LOOKUP_TIME", input.dnsLookupTime)
        result.put("TTFA", input.ttfa)
        JsonHelper.putNullable(result, "AWS_DIAGNOSTIC", input.awsDiagnostic)
        JsonHelper.putNullable(result, "AWS_EDGE_LOCATION", input.awsEdgeLocation)
        JsonHelper.putNullable(result, "TIMES", input.times)
        JsonHelper.putNullable(result, "CUMULATIVE_BYTES", input.cumulativeBytes)
        return result
    }

    fun parseThroughputUploadReport(input: JSONObject): ThroughputUploadReport {
        // As in the download parser, only keys written through putNullable are read with
        // JsonHelper; the rest throw a JSONException if absent.
        val meta = readMeta(input)
        return ThroughputUploadReport(
            taskId = meta.taskId,
            timestamp = meta.timestamp,
            taskName = meta.taskName,
            jobId = meta.jobId,
            jobType = meta.jobType,
            dataEndpoint = meta.dataEndpoint,
            speed = input.getLong("SPEED"),
            averageSpeed = input.getLong("AVERAGE_SPEED"),
            testServer = input.getString("TEST_SERVER"),
            duration = input.getLong("DURATION"),
            bytesSent = input.getLong("BYTES_SENT"),
            threadCount = input.getInt("THREAD_COUNT"),
            sampleCount = input.getInt("SAMPLE_COUNT"),
            errorCount = input.getInt("ERROR_COUNT"),
            ipAddress = input.getString("IP_ADDRESS"),
            host = input.getString("HOST"),
            speedSamples = JsonHelper.optString(input, "SPEED_SAMPLES"),
            timeSamples = JsonHelper.optString(input, "TIME_SAMPLES"),
            events = input.getString("EVENTS"),
            speedTestBytesOnly = input.getLong("SPEED_TEST_BYTES_ONLY"),
            testServerTimestamp = input.getLong("TEST_SERVER_TIMESTAMP"),
            testSize = input.getInt("TEST_SIZE"),
            testStatus = input.getString("TEST_STATUS"),
            dnsLookupTime = input.getLong("DNS_LOOKUP_TIME"),
            ttfa = input.getLong("TTFA"),
            awsDiagnostic = JsonHelper.optString(input, "AWS_DIAGNOSTIC"),
            awsEdgeLocation = JsonHelper.optString(input, "AWS_EDGE_LOCATION"),
            times = JsonHelper.optString(input, "TIMES"),
            cumulativeBytes = JsonHelper.optString(input, "CUMULATIVE_BYTES"),
        )
    }

    fun wifiScanItemToJson(input: WifiScanItem): JSONObject = super.toJson(input)

    /**
     * WifiScanItem's constructor must take the shared fields in the order readMetaOnly passes
     * them.
     */
    fun parseWifiScanItem(input: JSONObject): WifiScanItem = readMetaOnly(input, ::WifiScanItem)
}
