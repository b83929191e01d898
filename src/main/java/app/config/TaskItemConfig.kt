package app.config

import tasks.DataUsageLimits

/**
 * One task of the remote config: its jobs (by type name), schedule, start and end triggers (by
 * trigger name) and data-usage limits. A measurementConfig here replaces the global one for this
 * task's jobs.
 */
data class TaskItemConfig(
    val name: String,
    val uniqueName: String = "",
    val jobSchedules: ScheduleRequest = ScheduleRequest(),
    val jobConfigs: List<String> = emptyList(),
    val startConditions: List<String> = emptyList(),
    val endConditions: List<String> = emptyList(),
    val ignoreDB: Boolean = false,
    val taskId: String = "",
    val enabled: Boolean = true,
    val dataUsageLimits: DataUsageLimits = DataUsageLimits(),
    val continueOnAlarmFailure: Boolean = false,
    val dateTime: String = "",
    val variables: Map<String, String> = emptyMap(),
    val measurementConfig: MeasurementConfig? = null
)
