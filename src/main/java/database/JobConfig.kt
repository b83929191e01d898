package database

/**
 * A stored task row: lists are comma-joined, the location is the converter's text.
 */
data class JobConfig(
    val taskId: Long,
    val jobType: String,
    val label: String,
    val startCondition: String,
    val stopCondition: String,
    val intervalSeconds: Long,
    val durationSeconds: Long,
    val runsCount: Int,
    val runsRemaining: Int,
    val subTasks: String,
    val startDelaySeconds: Long,
    val timeoutSeconds: Long,
    val maxRetries: Int,
    val retryDelaySeconds: Long,
    val minDelaySeconds: Long,
    val requiresWifi: Boolean,
    val state: String,
    val requiresWifiLock: Boolean,
    val runsTracking: Boolean,
    val isJobExecutable: Boolean,
    val forceScheduledTask: Boolean,
    val forceIfPossible: Boolean,
    val description: String,
    val isExclusive: Boolean,
    val lastRunTimestamp: Long,
    val nextRunTimestamp: Long,
    val resumeSame: Boolean,
    val mode: Int,
    val historyLimit: String,
    val jobIndex: Int,
    val deviceLoc: String,
)
