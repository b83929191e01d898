/*
 * Converts build info and UDP test job results to and from org.json objects, and the constructor's
 * kind chooses the type: 0 for BuildInfo, any other value for UdpTestJobResult. ResultMappers
 * builds one instance of each kind, kind 0 for reflection tasks and kind 1 for UDP tasks. Every
 * conversion casts its argument to the chosen type, so a mismatch throws ClassCastException. Each
 * writer adds to the base mapper's JSON every key its reader needs, and each reader takes the
 * shared fields from readMeta.
 */
package app.core

import util.JsonHelper
import app.result.BuildInfo
import app.result.UdpTestJobResult
import job.JobResult
import org.json.JSONObject

/**
 * kind is a val, so it decides both directions of conversion for the whole life of an instance.
 */
class ReflectionResultMapper(val kind: Int) : BaseResultMapper<JobResult>() {
    override fun toJson(jobResult: Any): Any {
        return when (kind) {
            0 -> reflectionToJson(jobResult as BuildInfo)
            else -> udpJobToJson(jobResult as UdpTestJobResult)
        }
    }

    /**
     * The UDP branch builds its result inline with positional arguments, so their order must
     * follow the UdpTestJobResult constructor. dataEndpoint comes last, after the test name, and
     * not beside the other shared fields.
     */
    override fun fromJson(data: Any): Any {
        return when (kind) {
            0 -> parseReflection(data as JSONObject)
            else -> {
                val json = data as JSONObject
                val meta = this.readMeta(json)
                // The packet count, payload size, target rate, network-changed flag and test name
                // are required and throw JSONException when missing. The text fields go through
                // optString. A missing echo factor reads as 0f: JSON without
                // JOB_RESULT_ECHO_FACTOR yields echoFactor 0.0.
                UdpTestJobResult(
                    meta.taskId,
                    meta.timestamp,
                    meta.taskName,
                    meta.jobId,
                    meta.jobType,
                    meta.elapsed,
                    json.getInt("JOB_RESULT_PACKETS_SENT"),
                    json.getInt("JOB_RESULT_PAYLOAD_SIZE"),
                    json.getInt("JOB_RESULT_TARGET_SEND_KBPS"),
                    JsonHelper.optFloat(json, "JOB_RESULT_ECHO_FACTOR") ?: 0f,
                    JsonHelper.optString(json, "JOB_RESULT_PROVIDER_NAME"),
                    JsonHelper.optString(json, "JOB_RESULT_IP"),
                    JsonHelper.optString(json, "JOB_RESULT_HOST"),
                    JsonHelper.optString(json, "JOB_RESULT_SENT_TIMES"),
                    JsonHelper.optString(json, "JOB_RESULT_RECEIVED_TIMES"),
                    JsonHelper.optString(json, "JOB_RESULT_TRAFFIC"),
                    json.getBoolean("JOB_RESULT_NETWORK_CHANGED"),
                    JsonHelper.optString(json, "JOB_RESULT_EVENTS"),
                    json.getString("JOB_RESULT_TEST_NAME"),
                    meta.dataEndpoint,
                )
            }
        }
    }

    /**
     * This overload has the same dispatch as the Any overload, for callers that hold a JobResult,
     * and returns the JSONObject without widening it to Any.
     */
    override fun toJson(jobResult: JobResult): JSONObject {
        return when (kind) {
            0 -> reflectionToJson(jobResult as BuildInfo)
            else -> udpJobToJson(jobResult as UdpTestJobResult)
        }
    }

    /**
     * Every BuildInfo field is read with getX, so any missing key throws JSONException. time comes
     * from the shared metadata, which reads the TIME key.
     */
    fun parseReflection(input: JSONObject): BuildInfo {
        val meta = readMeta(input)
        return BuildInfo(
            taskId = meta.taskId,
            timestamp = meta.timestamp,
            taskName = meta.taskName,
            jobId = meta.jobId,
            jobType = meta.jobType,
            time = meta.elapsed,
            dataEndpoint = meta.dataEndpoint,
            appVersionCode = input.getString("APP_VRS_CODE"),
            dcVersionCode = input.getString("DC_VRS_CODE"),
            dbVersionCode = input.getInt("DB_VRS_CODE"),
            androidVersion = input.getString("ANDROID_VRS"),
            androidSdk = input.getString("ANDROID_SDK"),

            clientVersionCode = input.getLong("CLIENT_VRS_CODE"),
            cohortId = input.getString("COHORT_ID"),
            reportConfigRevision = input.getInt("REPORT_CONFIG_REVISION"),
            reportConfigId = input.getInt("REPORT_CONFIG_ID"),
            configHash = input.getString("CONFIG_HASH"),
            reflection = input.getString("REFLECTION"),
        )
    }

    /**
     * Every value is written with put, matching the getX reads in parseReflection, so a result
     * written here reads back with all of its required keys present.
     */
    fun reflectionToJson(input: BuildInfo): JSONObject {
        val result = super.toJson(input)
        // TIME repeats the base field of the same key; parseReflection reads it back through
        // readMeta.
        result.put("TIME", input.time)
        result.put("APP_VRS_CODE", input.appVersionCode)
        result.put("DC_VRS_CODE", input.dcVersionCode)
        result.put("DB_VRS_CODE", input.dbVersionCode)
        result.put("ANDROID_VRS", input.androidVersion)
        result.put("ANDROID_SDK", input.androidSdk)
        result.put("CLIENT_VRS_CODE", input.clientVersionCode)
        result.put("COHORT_ID", input.cohortId)
        result.put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        result.put("REPORT_CONFIG_ID", input.reportConfigId)
        result.put("CONFIG_HASH", input.configHash)
        result.put("REFLECTION", input.reflection)
        return result
    }

    /**
     * This writes each key that the kind-1 branch of fromJson reads. Numeric and boolean values go
     * through put and the six optional text fields through putOptString. echoFactor is written as
     * a number here and read back through optFloat.
     */
    fun udpJobToJson(input: UdpTestJobResult): JSONObject {
        val result = super.toJson(input)
        result.put("JOB_RESULT_PACKETS_SENT", input.packetsSent)
        result.put("JOB_RESULT_PAYLOAD_SIZE", input.payloadSize)
        result.put("JOB_RESULT_TARGET_SEND_KBPS", input.targetSendKbps)
        result.put("JOB_RESULT_ECHO_FACTOR", input.echoFactor)
        JsonHelper.putOptString(result, "JOB_RESULT_PROVIDER_NAME", input.providerName)
        JsonHelper.putOptString(result, "JOB_RESULT_IP", input.ip)
        JsonHelper.putOptString(result, "JOB_RESULT_HOST", input.host)
        JsonHelper.putOptString(result, "JOB_RESULT_SENT_TIMES", input.sentTimes)
        JsonHelper.putOptString(result, "JOB_RESULT_RECEIVED_TIMES", input.receivedTimes)
        JsonHelper.putOptString(result, "JOB_RESULT_TRAFFIC", input.traffic)
        result.put("JOB_RESULT_NETWORK_CHANGED", input.networkChanged)
        JsonHelper.putOptString(result, "JOB_RESULT_EVENTS", input.events)
        result.put("JOB_RESULT_TEST_NAME", input.testName)
        return result
    }
}
