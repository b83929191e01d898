package app.model

/**
 * The data a task used in one run.
 * Usage is in bytes.
 */
data class TaskDataUsage(
    val timeInMillis: Long,
    val taskName: String,
    val networkType: Int,
    val networkConnectionType: Int,
    val networkGeneration: Int,
    val foregroundExecutionCount: Int,
    val foregroundDataUsage: Long,
    val backgroundDataUsage: Long,
    val foregroundDownloadDataUsage: Long,
    val backgroundDownloadDataUsage: Long,
    val foregroundUploadDataUsage: Long,
    val backgroundUploadDataUsage: Long,
    val status: Int = 0,
    val flagged: Boolean = false
)
