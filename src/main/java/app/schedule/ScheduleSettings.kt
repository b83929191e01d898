package app.schedule

/**
 * When a task runs. Times are epoch milliseconds,
 * periods milliseconds. The first run comes at scheduleExecutionTime or startTime when one is
 * set, else initialDelay after scheduling; then one run every period (repeatPeriod, else the
 * requested interval) until repeatCount runs are done (0 = no limit) or endTime has passed. The
 * job-config fields (intervalSeconds to isJobExecutable) are kept as stored.
 */
data class ScheduleSettings @JvmOverloads constructor(
    val type: ScheduleType = ScheduleType.ONE_SHOT,
    val initialDelay: Long = 0L,
    val repeatPeriod: Long = 0L,
    val repeatCount: Int = 0,
    val lastSuccessfulExecutionTime: Long = 0L,
    val scheduleExecutionTime: Long = 0L,
    val currentExecutionCount: Int = 0,
    val intervalSeconds: Long = 0L,
    val durationSeconds: Long = 0L,
    val runsCount: Int = 0,
    val runsRemaining: Int = 0,
    val startDelaySeconds: Long = 0L,
    val timeoutSeconds: Long = 0L,
    val maxRetries: Int = 0,
    val retryDelaySeconds: Long = 0L,
    val minDelaySeconds: Long = 0L,
    val requiresWifi: Boolean = false,
    val requiresWifiLock: Boolean = false,
    val runsTracking: Boolean = false,
    val isJobExecutable: Boolean = true,
    val startTime: Long = 0L,
    val endTime: Long = 0L,
    val interval: Long = 0L,
    val window: Long = 0L,
    val label: String = "",
    val description: String = "",
) {
    val manualExecution: Boolean
        get() = type == ScheduleType.MANUAL

    fun isLongRunning(): Boolean = type == ScheduleType.LONG_RUNNING

    fun period(): Long = if (repeatPeriod > 0L) repeatPeriod else interval

    fun isPeriodic(): Boolean = period() > 0L

    /** True while the schedule still owes a run after currentExecutionCount runs. */
    fun hasRunsLeft(now: Long): Boolean =
        (repeatCount == 0 || currentExecutionCount < repeatCount) && (endTime == 0L || now < endTime)

    /** When the next run is due: after a run, one period after it; before the first, its start. */
    fun nextRunTime(now: Long): Long = when {
        lastSuccessfulExecutionTime > 0L -> lastSuccessfulExecutionTime + period()
        scheduleExecutionTime > 0L -> scheduleExecutionTime
        startTime > 0L -> startTime
        else -> now + initialDelay
    }

    companion object {
        @JvmField
        val defaultSchedule = ScheduleSettings()
    }
}
