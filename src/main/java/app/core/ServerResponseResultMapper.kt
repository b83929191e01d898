/*
 * serverResponseReportToJson adds the report's keys to the shared fields, and
 * parseServerResponseReport reads back exactly the same keys, so a new field has to be added in
 * both. ERROR_MESSAGE is the only key written through JsonHelper.putNullable and read with
 * JsonHelper.optString. Every other report key is read with a get* method, which throws a
 * JSONException when the key is missing.
 */
package app.core

import job.JobResult
import org.json.JSONObject
import results.ServerResponseReport
import util.JsonHelper

/** Stores ServerResponseReport. */
class ServerResponseResultMapper : BaseResultMapper<JobResult>() {
    /**
     * The cast means any other JobResult type passed here throws ClassCastException.
     */
    override fun toJson(jobResult: JobResult): JSONObject = serverResponseReportToJson(jobResult as ServerResponseReport)

    override fun fromJson(json: JSONObject): JobResult = parseServerResponseReport(json)

    fun serverResponseReportToJson(input: ServerResponseReport): JSONObject {
        val result = super.toJson(input)
        // Latency, jitter and loss values are read back with getDouble, counts and sizes with
        // getInt, and the delay and timeout with getLong; the read type has to match the type
        // written here.
        result.put("MIN_LATENCY", input.minLatency)
        result.put("MAX_LATENCY", input.maxLatency)
        result.put("AVERAGE_LATENCY", input.averageLatency)
        result.put("MEDIAN_LATENCY", input.medianLatency)
        result.put("LATENCY_DEVIATION", input.latencyDeviation)
        result.put("JITTER", input.jitter)
        result.put("PACKETS_SENT", input.packetsSent)
        result.put("PACKETS_RECEIVED", input.packetsReceived)
        result.put("PACKET_LOSS", input.packetLoss)
        result.put("PACKET_SIZE", input.packetSize)
        result.put("PACKET_DELAY", input.packetDelay)
        result.put("TEST_SERVER", input.testServer)
        result.put("TIMEOUT", input.timeout)
        result.put("TEST_COUNT", input.testCount)
        result.put("RETRY_COUNT", input.retryCount)
        result.put("SUCCESS_COUNT", input.successCount)
        result.put("FAILURE_COUNT", input.failureCount)
        // IP_ADDRESS, HOST and EVENTS are written with put and read with getString, so a stored
        // report needs all three to parse.
        result.put("IP_ADDRESS", input.ipAddress)
        result.put("HOST", input.host)
        JsonHelper.putNullable(result, "ERROR_MESSAGE", input.errorMessage)
        result.put("EVENTS", input.events)
        return result
    }

    fun parseServerResponseReport(input: JSONObject): ServerResponseReport {
        // readMeta requires TASK_ID, TIMESTAMP, TASK_NAME, JOB_ID and JOB_TYPE; TIME and
        // DATA_ENDPOINT are read with optLong and optString and fall back to 0 and an empty
        // string.
        val meta = readMeta(input)
        return ServerResponseReport(
            taskId = meta.taskId,
            timestamp = meta.timestamp,
            taskName = meta.taskName,
            jobId = meta.jobId,
            jobType = meta.jobType,
            dataEndpoint = meta.dataEndpoint,
            minLatency = input.getDouble("MIN_LATENCY"),
            maxLatency = input.getDouble("MAX_LATENCY"),
            averageLatency = input.getDouble("AVERAGE_LATENCY"),
            medianLatency = input.getDouble("MEDIAN_LATENCY"),
            latencyDeviation = input.getDouble("LATENCY_DEVIATION"),
            jitter = input.getDouble("JITTER"),
            packetsSent = input.getInt("PACKETS_SENT"),
            packetsReceived = input.getInt("PACKETS_RECEIVED"),
            packetLoss = input.getDouble("PACKET_LOSS"),
            packetSize = input.getInt("PACKET_SIZE"),
            packetDelay = input.getLong("PACKET_DELAY"),
            testServer = input.getString("TEST_SERVER"),
            timeout = input.getLong("TIMEOUT"),
            testCount = input.getInt("TEST_COUNT"),
            retryCount = input.getInt("RETRY_COUNT"),
            successCount = input.getInt("SUCCESS_COUNT"),
            failureCount = input.getInt("FAILURE_COUNT"),
            ipAddress = input.getString("IP_ADDRESS"),
            host = input.getString("HOST"),
            errorMessage = JsonHelper.optString(input, "ERROR_MESSAGE"),
            events = input.getString("EVENTS"),
        )
    }
}
