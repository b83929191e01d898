package app.core

import app.convert.JsonResultConverter
import app.task.TaskType
import job.JobResult
import org.json.JSONObject

/**
 * One mapper per result type. The number picks the branch inside a shared class, so for example
 * ProbeResultMapper(0) handles public IP and ReflectionResultMapper(1) handles the UDP test. Changing a
 * number changes which type that field maps.
 */
class ResultMappers : BiConverter<JobResult?, String> {
    val coreResultMapper = DelegatingResultMapper(CoreResultMapper(), 0)

    val dailyResultMapper = TypedResultMapper(0)
    val udpProgressResultMapper = ReflectionResultMapper(1)
    val latencyResultMapper = DelegatingResultMapper(LatencyResultMapper(), 1)
    val downloadResultMapper = SwitchedResultMapper(0)
    val uploadResultMapper = JsonResultConverter(2)
    val videoResultMapper = TypedResultMapper(2)
    val publicIpResultMapper = ProbeResultMapper(0)
    val reflectionResultMapper = ReflectionResultMapper(0)
    val tracerouteProgressResultMapper = ProgressResultMapper(1)
    val throughputDownloadJobResultMapper = TypedResultMapper(1)
    val schedulerInfoResultMapper = JsonResultConverter(1)
    val throughputUploadJobResultMapper = SwitchedResultMapper(1)
    val throughputServerResponseJobResultMapper =
        ServerResponseResultMapper()
    val flushConnectionInfoJobResultMapper =
        DelegatingResultMapper(JsonResultConverter(0), 0)
    val icmpJobResultMapper = ProgressResultMapper(0)
    val wifiScanResultMapper = DelegatingResultMapper(SwitchedResultMapper(2), 1)

    /** The mapper that stores results of [type]; null for a type that stores none. */
    fun mapperFor(type: TaskType): BaseResultMapper<*>? = when (type) {
        TaskType.CORE -> coreResultMapper
        TaskType.DAILY -> dailyResultMapper
        TaskType.UDP -> udpProgressResultMapper
        TaskType.LATENCY -> latencyResultMapper
        TaskType.DOWNLOAD_SPEED -> downloadResultMapper
        TaskType.UPLOAD_SPEED -> uploadResultMapper
        TaskType.VIDEO, TaskType.NEW_VIDEO -> videoResultMapper
        TaskType.PUBLIC_IP -> publicIpResultMapper
        TaskType.REFLECTION -> reflectionResultMapper
        TaskType.TRACEROUTE -> tracerouteProgressResultMapper
        TaskType.THROUGHPUT_DOWNLOAD -> throughputDownloadJobResultMapper
        TaskType.SCHEDULER_INFO -> schedulerInfoResultMapper
        TaskType.THROUGHPUT_UPLOAD -> throughputUploadJobResultMapper
        TaskType.THROUGHPUT_SERVER_RESPONSE -> throughputServerResponseJobResultMapper
        TaskType.FLUSH_CONNECTION_INFO -> flushConnectionInfoJobResultMapper
        TaskType.THROUGHPUT_ICMP -> icmpJobResultMapper
        TaskType.WIFI_SCAN -> wifiScanResultMapper
        else -> null
    }

    /** The result as the JSON text its type's mapper writes; null for a type that stores none. */
    override fun convert(input: JobResult?): String? {
        val type = TaskType.fromId(input?.jobType) ?: return null
        return (mapperFor(type)?.toJson(input as Any) as JSONObject?)?.toString()
    }

    /** Reads a stored result back, picking the mapper by the JOB_TYPE the text holds. */
    override fun reverse(output: String): JobResult? {
        val json = JSONObject(output)
        val type = TaskType.fromId(json.optString("JOB_TYPE")) ?: return null
        return mapperFor(type)?.fromJson(json as Any) as JobResult?
    }
}
