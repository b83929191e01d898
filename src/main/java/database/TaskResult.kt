package database

/**
 * A stored job result: data is the result as JSON text, jobType the TaskType name.
 */
data class TaskResult(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val jobType: String,
    val insertedAt: Long,
    val data: String,
)
