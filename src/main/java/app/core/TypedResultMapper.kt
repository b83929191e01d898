/*
 * The kind, fixed at construction, picks which of three result types both toJson and fromJson
 * handle. The two switches use the same branches, so stored data goes back to the parser that
 * matches its writer. DailyResult stores only the shared fields, while ThroughputDownloadReport
 * and the video ResultEventPayload add their own keys. Each parser reads back exactly the keys its
 * writer puts. Required keys are read with get* methods, which throw a JSONException when a key is
 * missing. Only keys written through JsonHelper.putNullable are read with JsonHelper's opt
 * readers, so adding a field means changing the writer and the parser together.
 */
package app.core

import app.results.DailyResult
import job.JobResult
import model.TestEventPayloads.ResultEventPayload
import org.json.JSONObject
import results.ThroughputDownloadReport
import util.JsonHelper

/** Kind 0 stores DailyResult, 1 ThroughputDownloadReport and any other kind the video ResultEventPayload. */
class TypedResultMapper(@JvmField val kind: Int) : BaseResultMapper<JobResult>() {
    override fun toJson(jobResult: JobResult): JSONObject = when (kind) {
        // Only 0 and 1 have their own branches; every other value, negative ones included, treats
        // the result as ResultEventPayload, and a result of another type fails the cast with
        // ClassCastException.
        0 -> dailyResultToJson(jobResult as DailyResult)
        1 -> throughputDownloadReportToJson(jobResult as ThroughputDownloadReport)
        else -> resultEventPayloadToJson(jobResult as ResultEventPayload)
    }

    override fun fromJson(json: JSONObject): JobResult = when (kind) {
        // Parsing uses the same kind mapping as toJson, so an object stored under one kind is read
        // back only by a mapper of that kind.
        0 -> parseDailyResult(json)
        1 -> parseThroughputDownloadReport(json)
        else -> parseResultEventPayload(json)
    }

    fun dailyResultToJson(input: DailyResult): JSONObject = super.toJson(input)

    /**
     * DailyResult's constructor must take taskId, timestamp, taskName, jobId, jobType and
     * dataEndpoint in the order readMetaOnly passes them.
     */
    fun parseDailyResult(input: JSONObject): DailyResult = readMetaOnly(input, ::DailyResult)

    fun throughputDownloadReportToJson(input: ThroughputDownloadReport): JSONObject {
        // Eight keys here are nullable: ERROR_MESSAGE, the two sample lists, the three AWS values,
        // TIMES and CUMULATIVE_BYTES; all the others are required when parsing.
        val result = super.toJson(input)
        result.put("SPEED", input.speed)
        result.put("AVERAGE_SPEED", input.averageSpeed)
        result.put("TEST_SERVER", input.testServer)
        result.put("IP_ADDRESS", input.ipAddress)
        result.put("DURATION", input.duration)
        result.put("THREAD_COUNT", input.threadCount)
        result.put("SAMPLE_COUNT", input.sampleCount)
        result.put("ERROR_COUNT", input.errorCount)
        // TIMEOUT_COUNT is an int read back with getInt; together with TTFB and AWS_XCACHE, it is
        // a key that the upload report in SwitchedResultMapper does not write.
        result.put("TIMEOUT_COUNT", input.timeoutCount)
        result.put("HOST", input.host)
        JsonHelper.putNullable(result, "ERROR_MESSAGE", input.errorMessage)
        JsonHelper.putNullable(result, "SPEED_SAMPLES", input.speedSamples)
        JsonHelper.putNullable(result, "TIME_SAMPLES", input.timeSamples)
        // EVENTS is written with put and read with getString, so a stored report needs it to
        // parse.
        result.put("EVENTS", input.events)
        result.put("SPEED_TEST_BYTES_ONLY", input.speedTestBytesOnly)
        JsonHelper.putNullable(result, "AWS_DIAGNOSTIC", input.awsDiagnostic)
        result.put("TEST_SIZE", input.testSize)
        result.put("TEST_STATUS", input.testStatus)
        result.put("DNS_LOOKUP_TIME", input.dnsLookupTime)
        result.put("TTFA", input.ttfa)
        result.put("TTFB", input.ttfb)
        JsonHelper.putNullable(result, "AWS_EDGE_LOCATION", input.awsEdgeLocation)
        JsonHelper.putNullable(result, "AWS_XCACHE", input.awsXCache)
        JsonHelper.putNullable(result, "TIMES", input.times)
        JsonHelper.putNullable(result, "CUMULATIVE_BYTES", input.cumulativeBytes)
        return result
    }

    fun parseThroughputDownloadReport(input: JSONObject): ThroughputDownloadReport {
        // readMeta supplies the shared fields; TIME and DATA_ENDPOINT fall back to 0 and an empty
        // string when absent, while the other shared keys are required.
        val meta = readMeta(input)
        return ThroughputDownloadReport(
            taskId = meta.taskId,
            timestamp = meta.timestamp,
            taskName = meta.taskName,
            jobId = meta.jobId,
            jobType = meta.jobType,
            dataEndpoint = meta.dataEndpoint,
            speed = input.getLong("SPEED"),
            averageSpeed = input.getLong("AVERAGE_SPEED"),
            testServer = input.getString("TEST_SERVER"),
            ipAddress = input.getString("IP_ADDRESS"),
            duration = input.getLong("DURATION"),
            threadCount = input.getInt("THREAD_COUNT"),
            sampleCount = input.getInt("SAMPLE_COUNT"),
            errorCount = input.getInt("ERROR_COUNT"),
            timeoutCount = input.getInt("TIMEOUT_COUNT"),
            host = input.getString("HOST"),
            errorMessage = JsonHelper.optString(input, "ERROR_MESSAGE"),
            speedSamples = JsonHelper.optString(input, "SPEED_SAMPLES"),
            timeSamples = JsonHelper.optString(input, "TIME_SAMPLES"),
            events = input.getString("EVENTS"),
            speedTestBytesOnly = input.getLong("SPEED_TEST_BYTES_ONLY"),
            awsDiagnostic = JsonHelper.optString(input, "AWS_DIAGNOSTIC"),
            testSize = input.getInt("TEST_SIZE"),
            testStatus = input.getString("TEST_STATUS"),
            dnsLookupTime = input.getLong("DNS_LOOKUP_TIME"),
            ttfa = input.getLong("TTFA"),
            ttfb = input.getLong("TTFB"),
            awsEdgeLocation = JsonHelper.optString(input, "AWS_EDGE_LOCATION"),
            awsXCache = JsonHelper.optString(input, "AWS_XCACHE"),
            times = JsonHelper.optString(input, "TIMES"),
            cumulativeBytes = JsonHelper.optString(input, "CUMULATIVE_BYTES"),
        )
    }

    /**
     * Every key put here has a matching read in parseResultEventPayload, so dropping one on either
     * side breaks the round trip.
     */
    fun resultEventPayloadToJson(input: ResultEventPayload): JSONObject {
        // On top of the shared fields, the payload adds its timings, counters, stream details and
        // event strings; only INTERFACE_NAME, REQUESTED_QUALITY and SCREEN_INFO are nullable.
        val result = super.toJson(input)
        result.put("TASK_EVENT_TIME_IN_MILLIS", input.taskEventTimeInMillis)
        result.put("INITIALISATION_TIME", input.initialisationTime)
        result.put("TIME_TO_FIRST_FRAME", input.timeToFirstFrame)
        result.put("BUFFERING_TIME", input.bufferingTime)
        result.put("BUFFERING_COUNTER", input.bufferingCounter)
        result.put("SEEKING_TIME", input.seekingTime)
        result.put("SEEKING_COUNTER", input.seekingCounter)
        // EVENTS and TRAFFIC_EVENTS are required strings, read back with getString.
        result.put("EVENTS", input.events)
        result.put("TRAFFIC_EVENTS", input.trafficEvents)
        result.put("PLATFORM", input.platform)
        JsonHelper.putNullable(result, "INTERFACE_NAME", input.interfaceName)
        result.put("RESOURCE", input.resource)
        result.put("DURATION", input.duration)
        // The two flags are stored as JSON booleans and read back with getBoolean.
        result.put("IS_NETWORK_CHANGED", input.isNetworkChanged)
        JsonHelper.putNullable(result, "REQUESTED_QUALITY", input.requestedQuality)
        result.put("IS_QUALITY_CHANGED", input.isQualityChanged)
        result.put("HOST", input.host)
        result.put("IP", input.ip)
        result.put("TEST_DURATION", input.testDuration)
        result.put("BITRATE", input.bitrate)
        result.put("MIME", input.mime)
        result.put("VIDEO_WIDTH", input.videoWidth)
        result.put("VIDEO_HEIGHT", input.videoHeight)
        result.put("CODEC", input.codec)
        result.put("PROFILE", input.profile)
        result.put("LEVEL", input.level)
        // INITIAL_BUFFERING_TIME_US, STALLING_RATIO and VIDEO_PLAY_DURATION_US are doubles read
        // back with getDouble, while the other timings are longs.
        result.put("INITIAL_BUFFERING_TIME_US", input.initialBufferingTimeUs)
        result.put("STALLING_RATIO", input.stallingRatio)
        result.put("VIDEO_PLAY_DURATION_US", input.videoPlayDurationUs)
        // VIDEO_RESOLUTION, VIDEO_CODE and VIDEO_CODE_PROFILE are ints, as are PROFILE, LEVEL and
        // TIMEOUT_REASON.
        result.put("VIDEO_RESOLUTION", input.videoResolution)
        result.put("VIDEO_CODE", input.videoCode)
        result.put("VIDEO_CODE_PROFILE", input.videoCodeProfile)
        result.put("BUFFERING_UPDATES_EVENTS", input.bufferingUpdatesEvents)
        result.put("TIMEOUT_REASON", input.timeoutReason)
        result.put("REQUESTED_VIDEO_LENGTH_MILLIS", input.requestedVideoLengthMillis)
        // SCREEN_INFO goes through putNullable and is read back with JsonHelper.optString rather
        // than getString.
        JsonHelper.putNullable(result, "SCREEN_INFO", input.screenInfo)
        return result
    }

    fun parseResultEventPayload(input: JSONObject): ResultEventPayload {
        // The shared JOB_TYPE value is passed on as measurementType, the payload's name for that
        // field.
        val meta = readMeta(input)
        return ResultEventPayload(
            taskId = meta.taskId,
            timestamp = meta.timestamp,
            taskName = meta.taskName,
            jobId = meta.jobId,
            measurementType = meta.jobType,
            dataEndpoint = meta.dataEndpoint,
            taskEventTimeInMillis = input.getLong("TASK_EVENT_TIME_IN_MILLIS"),
            initialisationTime = input.getLong("INITIALISATION_TIME"),
            timeToFirstFrame = input.getLong("TIME_TO_FIRST_FRAME"),
            bufferingTime = input.getLong("BUFFERING_TIME"),
            bufferingCounter = input.getLong("BUFFERING_COUNTER"),
            seekingTime = input.getLong("SEEKING_TIME"),
            seekingCounter = input.getLong("SEEKING_COUNTER"),
            events = input.getString("EVENTS"),
            trafficEvents = input.getString("TRAFFIC_EVENTS"),
            platform = input.getString("PLATFORM"),
            interfaceName = JsonHelper.optString(input, "INTERFACE_NAME"),
            resource = input.getString("RESOURCE"),
            duration = input.getLong("DURATION"),
            isNetworkChanged = input.getBoolean("IS_NETWORK_CHANGED"),
            requestedQuality = JsonHelper.optString(input, "REQUESTED_QUALITY"),
            isQualityChanged = input.getBoolean("IS_QUALITY_CHANGED"),
            host = input.getString("HOST"),
            ip = input.getString("IP"),
            testDuration = input.getLong("TEST_DURATION"),
            bitrate = input.getLong("BITRATE"),
            mime = input.getString("MIME"),
            videoWidth = input.getInt("VIDEO_WIDTH"),
            videoHeight = input.getInt("VIDEO_HEIGHT"),
            codec = input.getString("CODEC"),
            profile = input.getInt("PROFILE"),
            level = input.getInt("LEVEL"),
            initialBufferingTimeUs = input.getDouble("INITIAL_BUFFERING_TIME_US"),
            stallingRatio = input.getDouble("STALLING_RATIO"),
            videoPlayDurationUs = input.getDouble("VIDEO_PLAY_DURATION_US"),
            videoResolution = input.getInt("VIDEO_RESOLUTION"),
            videoCode = input.getInt("VIDEO_CODE"),
            videoCodeProfile = input.getInt("VIDEO_CODE_PROFILE"),
            bufferingUpdatesEvents = input.getString("BUFFERING_UPDATES_EVENTS"),
            timeoutReason = input.getInt("TIMEOUT_REASON"),
            requestedVideoLengthMillis = input.getLong("REQUESTED_VIDEO_LENGTH_MILLIS"),
            screenInfo = JsonHelper.optString(input, "SCREEN_INFO"),
        )
    }
}
