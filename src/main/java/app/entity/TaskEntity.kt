package app.entity

/** A stored task row, in the running or the scheduled tasks table. */
data class TaskEntity(val id: Long, val name: String, val type: String, val timeInMillis: Long)
