package app.config

import app.schedule.ScheduleType

/**
 * The tasks the SDK always runs: each remote config gets these unless it has a task of the same
 * name. Both repeat (ScheduleType PERIODIC) and need no trigger.
 */
object TaskDefaults {
    @JvmField
    val tasks: List<TaskItemConfig> = listOf(
        TaskItemConfig(
            name = "send_results",
            jobSchedules = ScheduleRequest(type = ScheduleType.PERIODIC.value, interval = 3_600_000L),
            jobConfigs = listOf("SEND_RESULTS")
        ),
        TaskItemConfig(
            name = "trim_database_tables",
            jobSchedules = ScheduleRequest(type = ScheduleType.PERIODIC.value, interval = 86_400_000L),
            jobConfigs = listOf("TRIM_DATABASE_TABLES")
        )
    )
}
