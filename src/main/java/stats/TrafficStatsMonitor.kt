package stats

import video.TrafficStatsListener
import worker.WorkerConfig

/** Samples the app's received and sent bytes while a video test runs (on [thread]). */
class TrafficStatsMonitor(val config: WorkerConfig, val listener: TrafficStatsListener) {
    @Volatile
    var thread: Thread? = null
}
