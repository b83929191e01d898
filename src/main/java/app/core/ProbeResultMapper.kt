/*
 * Converts probe job results to and from org.json objects, and the kind given at construction
 * picks the result type: 0 means PublicIpResult and any other value means UdpProgressResult. Both
 * toJson overloads and fromJson branch on kind in the same way and cast their argument, so a
 * mismatched result or a non-JSONObject input throws ClassCastException. Writing starts from the
 * base mapper's JSON and adds the type's keys. Reading takes the shared fields from readMeta and
 * the rest from the type's keys.
 */
package app.core

import util.JsonHelper
import app.result.PublicIpResult
import app.result.UdpProgressResult
import job.JobResult
import org.json.JSONObject

/**
 * kind is a val, so one instance always maps the same type; ResultMappers builds
 * ProbeResultMapper(0) as its public IP mapper.
 */
class ProbeResultMapper(val kind: Int) : BaseResultMapper<JobResult>() {
    /**
     * ResultMappers reaches this Any overload because it casts the result to Any before calling;
     * the value is the same JSONObject the typed overload returns.
     */
    override fun toJson(jobResult: Any): Any {
        return when (kind) {
            0 -> publicIpToJson(jobResult as PublicIpResult)
            else -> udpProgressToJson(jobResult as UdpProgressResult)
        }
    }

    override fun fromJson(data: Any): Any {
        return when (kind) {
            0 -> parsePublicIp(data as JSONObject)
            else -> parseUdpResult(data as JSONObject)
        }
    }

    override fun toJson(jobResult: JobResult): JSONObject {
        return when (kind) {
            0 -> publicIpToJson(jobResult as PublicIpResult)
            else -> udpProgressToJson(jobResult as UdpProgressResult)
        }
    }

    /**
     * The shared fields come from readMeta, and its elapsed value is stored as jobDurationMs.
     * PUBLIC_IP and LOCAL_IPS are read with JsonHelper.optString, the counterpart of the
     * putOptString calls in publicIpToJson.
     */
    fun parsePublicIp(input: JSONObject): PublicIpResult {
        val meta = readMeta(input)
        return PublicIpResult(
            taskId = meta.taskId,
            timestamp = meta.timestamp,
            taskName = meta.taskName,
            jobId = meta.jobId,
            jobType = meta.jobType,
            jobDurationMs = meta.elapsed,
            dataEndpoint = meta.dataEndpoint,
            publicIp = JsonHelper.optString(input, "PUBLIC_IP"),
            localIps = JsonHelper.optString(input, "LOCAL_IPS")
        )
    }

    /**
     * Every UDP key is read with getX, so one missing key throws JSONException and no result is
     * built. testId is rebuilt from its text form with toByteArray, the reverse of String(testId)
     * in udpProgressToJson.
     */
    fun parseUdpResult(input: JSONObject): UdpProgressResult {
        val meta = readMeta(input)

        return UdpProgressResult(
            taskId = meta.taskId,
            timestamp = meta.timestamp,
            taskName = meta.taskName,
            jobId = meta.jobId,
            jobType = meta.jobType,
            jobDurationMs = meta.elapsed,
            dataEndpoint = meta.dataEndpoint,

            isSendingResult = input.getBoolean("JOB_RESULT_KEY_IS_SENDING_RESULT"),
            payloadLength = input.getInt("JOB_RESULT_PAYLOAD_LENGTH"),
            echoFactor = input.getInt("JOB_RESULT_ECHO_FACTOR"),
            sequenceNumber = input.getInt("JOB_RESULT_SEQUENCE_NUMBER"),
            echoSequenceNumber = input.getInt("JOB_RESULT_ECHO_SEQUENCE_NUMBER"),
            elapsedSendTime = input.getLong("JOB_RESULT_ELAPSED_SEND_TIME"),
            sendTime = input.getLong("JOB_RESULT_SEND_TIME"),
            elapsedReceivedTime = input.getLong("JOB_RESULT_ELAPSED_RECEIVED_TIME"),
            testId = input.getString("JOB_RESULT_TEST_ID").toByteArray(),
            url = input.getString("JOB_RESULT_URL"),
            testName = input.getString("JOB_RESULT_TEST_NAME")
        )
    }

    /**
     * Only the two IP keys are added to the base JSON, both through putOptString, matching the
     * optString reads in parsePublicIp.
     */
    fun publicIpToJson(input: PublicIpResult): JSONObject {
        val result = super.toJson(input)
        JsonHelper.putOptString(result, "PUBLIC_IP", input.publicIp)
        JsonHelper.putOptString(result, "LOCAL_IPS", input.localIps)
        return result
    }

    /** Writes the keys parseUdpResult reads; testId is kept as its UTF-8 text. */
    fun udpProgressToJson(input: UdpProgressResult): JSONObject {
        val result = super.toJson(input)
        result.put("JOB_RESULT_KEY_IS_SENDING_RESULT", input.isSendingResult)
        result.put("JOB_RESULT_PAYLOAD_LENGTH", input.payloadLength)
        result.put("JOB_RESULT_ECHO_FACTOR", input.echoFactor)
        result.put("JOB_RESULT_SEQUENCE_NUMBER", input.sequenceNumber)
        result.put("JOB_RESULT_ECHO_SEQUENCE_NUMBER", input.echoSequenceNumber)
        result.put("JOB_RESULT_ELAPSED_SEND_TIME", input.elapsedSendTime)
        result.put("JOB_RESULT_SEND_TIME", input.sendTime)
        result.put("JOB_RESULT_ELAPSED_RECEIVED_TIME", input.elapsedReceivedTime)
        result.put("JOB_RESULT_TEST_ID", String(input.testId))
        result.put("JOB_RESULT_URL", input.url)
        result.put("JOB_RESULT_TEST_NAME", input.testName)
        return result
    }
}
