package app.task

/**
 * The kind of a job and of the result it stores. A stored result row keeps the name as its job type.
 */
enum class TaskType {
    DOWNLOAD_SPEED,
    UPLOAD_SPEED,
    NEW_VIDEO,
    VIDEO,
    CORE,
    DAILY,
    UDP,
    LATENCY,
    PUBLIC_IP,
    REFLECTION,
    TRACEROUTE,
    THROUGHPUT_DOWNLOAD,
    THROUGHPUT_UPLOAD,
    THROUGHPUT_SERVER_RESPONSE,
    THROUGHPUT_ICMP,
    SCHEDULER_INFO,
    FLUSH_CONNECTION_INFO,
    WIFI_SCAN,
    UPDATE_CONFIG,
    VALID_LOCATION,
    OPTIONAL_LOCATION,
    MANDATORY_LOCATION,
    FRESH_LOCATION_OR_WIFI_IP,
    SEND_DAILY_RESULTS,
    SEND_SINGLE_TASK_RESULT,
    SEND_RESULTS,
    TRIM_DATABASE_TABLES,
    LOW_DATA_TRANSFER;

    companion object {
        @JvmStatic
        fun fromId(id: String?): TaskType? = values().firstOrNull { it.name == id }
    }
}
