package app.schedule

/**
 * How a task is started: once, repeatedly, only on demand, or kept running.
 */
enum class ScheduleType(val value: Int) {
    ONE_SHOT(0),
    PERIODIC(1),
    MANUAL(2),
    LONG_RUNNING(3);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): ScheduleType = values().firstOrNull { it.value == value } ?: ONE_SHOT
    }
}
