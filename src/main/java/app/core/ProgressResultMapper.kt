/*
 * The kind given at construction fixes which type both directions handle. toJson casts its input
 * to that type, so a mismatched result throws ClassCastException. An IcmpResult carries only the
 * shared fields, while a TracerouteResult adds RESULT_TIME and four nullable keys.
 */
package app.core

import app.results.IcmpResult
import job.JobResult
import org.json.JSONObject
import result.TracerouteResult
import util.JsonHelper

/** Kind 0 stores IcmpResult and any other kind TracerouteResult. */
class ProgressResultMapper(@JvmField val kind: Int) : BaseResultMapper<JobResult>() {
    override fun toJson(jobResult: JobResult): JSONObject = when (kind) {
        // Only 0 selects ICMP; every other value, negative ones included, selects traceroute.
        0 -> icmpResultToJson(jobResult as IcmpResult)
        else -> tracerouteResultToJson(jobResult as TracerouteResult)
    }

    override fun fromJson(json: JSONObject): JobResult = when (kind) {
        0 -> parseIcmpResult(json)
        else -> parseTracerouteResult(json)
    }

    fun icmpResultToJson(input: IcmpResult): JSONObject = super.toJson(input)

    /**
     * The constructor reference must take taskId, timestamp, taskName, jobId, jobType and
     * dataEndpoint in the order readMetaOnly passes them.
     */
    fun parseIcmpResult(input: JSONObject): IcmpResult = readMetaOnly(input, ::IcmpResult)

    fun tracerouteResultToJson(input: TracerouteResult): JSONObject {
        val result = super.toJson(input)
        // RESULT_TIME is always written and read back with getLong, so a stored traceroute without
        // it fails to parse.
        result.put("RESULT_TIME", input.time)
        JsonHelper.putNullable(result, "TRACEROUTE", input.traceroute)
        JsonHelper.putNullable(result, "EVENTS", input.events)
        JsonHelper.putNullable(result, "ENDPOINT", input.endpoint)
        JsonHelper.putNullable(result, "IP_ADDRESS", input.ipAddress)
        return result
    }

    fun parseTracerouteResult(input: JSONObject): TracerouteResult {
        val meta = readMeta(input)
        return TracerouteResult(
            taskId = meta.taskId,
            timestamp = meta.timestamp,
            taskName = meta.taskName,
            jobId = meta.jobId,
            jobType = meta.jobType,
            dataEndpoint = meta.dataEndpoint,
            time = input.getLong("RESULT_TIME"),
            traceroute = JsonHelper.optString(input, "TRACEROUTE"),
            events = JsonHelper.optString(input, "EVENTS"),
            endpoint = JsonHelper.optString(input, "ENDPOINT"),
            ipAddress = JsonHelper.optString(input, "IP_ADDRESS"),
        )
    }
}
