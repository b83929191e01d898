package app.config

/**
 * The SDK's remote config: the ids and hash of the config received, the measurement settings and
 * the tasks with their schedules and triggers.
 */
data class RemoteConfig(
    val metaId: Int,
    val configId: Int,
    val cohortId: String,
    val lastModifiedAt: String,
    val configHash: String,
    val measurementConfig: MeasurementConfig,
    val taskScheduler: TaskSchedulerConfig
)
