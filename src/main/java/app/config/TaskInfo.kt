package app.config

/** A task as the task snapshot lists it. */
data class TaskInfo(
    val id: Long,
    val name: String,
    val type: String,
    val tableName: String,
    val timeInMillis: Long
)
