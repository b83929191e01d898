package app.config

import tasks.DataUsageLimits

/**
 * The measurement settings of the remote config: a task item
 * may carry its own, which replaces these for its jobs.
 */
data class MeasurementConfig(
    val videoConfig: VideoConfig = VideoConfig(),
    val backgroundConfig: BackgroundConfig = BackgroundConfig(),
    val throughputTestConfig: ThroughputTestConfig = ThroughputTestConfig(ArrayList(), ArrayList()),
    val serverResponseTestConfig: ServerResponseTestConfig = ServerResponseTestConfig("", 0, 0, 0L, 0L, 0),
    val features: FeaturesConfig = FeaturesConfig(),
    val dataUsageLimits: DataUsageLimits = DataUsageLimits()
) {
    companion object {
        @JvmStatic
        fun defaults(): MeasurementConfig = MeasurementConfig()
    }
}
