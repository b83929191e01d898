package app.storage

/** One row of the task data-usage table: a task's usage on one network on one day. */
data class TaskStatsRow(
    val id: Long,
    val taskName: String,
    val networkType: String,
    val networkConnectionType: String,
    val networkGeneration: String,
    val consumptionForDay: String,
    val foregroundExecutionCount: Int,
    val backgroundExecutionCount: Int,
    val foregroundDataUsage: String,
    val backgroundDataUsage: String,
    val foregroundDownloadDataUsage: String,
    val backgroundDownloadDataUsage: String,
    val foregroundUploadDataUsage: String,
    val backgroundUploadDataUsage: String
)
