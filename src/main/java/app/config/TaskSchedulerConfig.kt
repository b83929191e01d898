package app.config

/** The task part of the remote config: the cross-task settings and the task items. */
data class TaskSchedulerConfig(
    val taskConfig: TaskConfig,
    val tasks: List<TaskItemConfig>,
    val useTelephonyCallState: Boolean
)
