package app.config

/** Settings shared by all tasks: the delays kept between tasks and the triggers that apply them. */
data class TaskConfig(
    val crossTaskDelays: List<CrossTaskDelayConfig> = emptyList()
)
