package app.pipeline

import app.schedule.ScheduleSettings

/**
 * A task as a pipeline hands it on: its id, its name and its schedule.
 */
data class PipelineTask(
    val pipelineId: Long,
    val pipelineTask: String,
    val schedule: ScheduleSettings,
)
