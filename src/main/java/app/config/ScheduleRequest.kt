package app.config

/**
 * A task's schedule as the config gives it: type is a ScheduleType
 * value; times are epoch milliseconds, interval and window milliseconds.
 */
data class ScheduleRequest(
    val type: Int = 0,
    val startTime: Long = 0L,
    val endTime: Long = 0L,
    val interval: Long = 0L,
    val window: Long = 0L,
    val label: String = "",
    val description: String = ""
)
