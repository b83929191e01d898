package app.core

import job.JobResult
import org.json.JSONObject

/**
 * Stores one result type as JSON. toJson writes the fields every result shares, and each mapper
 * adds its own keys on top; readMeta reads the shared fields back. The untyped toJson(Any) and
 * fromJson(Any) let a holder of several mappers call any of them.
 */
abstract class BaseResultMapper<T : JobResult> {
    /** The fields every result shares, as readMeta gives them back. */
    data class Meta(
        val taskId: Long,
        val timestamp: Long,
        val taskName: String,
        val jobId: Long,
        val jobType: String,
        val elapsed: Long,
        val dataEndpoint: String,
    )

    @Suppress("UNCHECKED_CAST")
    open fun toJson(jobResult: Any): Any = toJson(jobResult as T)

    open fun toJson(jobResult: T): JSONObject = JSONObject().apply {
        put("JOB_ID", jobResult.jobId)
        put("TASK_ID", jobResult.taskId)
        put("TASK_NAME", jobResult.taskName)
        put("JOB_TYPE", jobResult.jobType)
        put("TIMESTAMP", jobResult.timestamp)
        put("TIME", jobResult.elapsed)
        put("DATA_ENDPOINT", jobResult.dataEndpoint)
    }

    open fun fromJson(data: Any): Any = fromJson(data as JSONObject)

    @Suppress("UNCHECKED_CAST")
    open fun fromJson(json: JSONObject): T = fromJson(json as Any) as T

    open fun convert(data: Any?): Any? = toJson(data as Any)

    fun readMeta(input: JSONObject): Meta = Meta(
        taskId = input.getLong("TASK_ID"),
        timestamp = input.getLong("TIMESTAMP"),
        taskName = input.getString("TASK_NAME"),
        jobId = input.getLong("JOB_ID"),
        jobType = input.getString("JOB_TYPE"),
        elapsed = input.optLong("TIME"),
        dataEndpoint = input.optString("DATA_ENDPOINT"),
    )

    /** Reads a result that holds only the shared fields, through its constructor [make]. */
    fun <R> readMetaOnly(input: JSONObject, make: (Long, Long, String, Long, String, String) -> R): R {
        val meta = readMeta(input)
        return make(meta.taskId, meta.timestamp, meta.taskName, meta.jobId, meta.jobType, meta.dataEndpoint)
    }
}
