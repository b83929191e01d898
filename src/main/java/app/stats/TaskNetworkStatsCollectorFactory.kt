package app.stats

import android.net.TrafficStats
import android.os.Process

/**
 * The source of a task's network-statistics collectors, handed to each task it builds.
 */
class TaskNetworkStatsCollectorFactory {
    /** A collector for one run, reading the app's byte counters now. */
    fun create() = Collector()

    /** The bytes the app received and sent between its creation and stop(). */
    class Collector {
        private val uid = Process.myUid()
        private val startReceived = received()
        private val startSent = sent()
        var receivedBytes = 0L
        var sentBytes = 0L

        fun stop() = apply {
            receivedBytes = received() - startReceived
            sentBytes = sent() - startSent
        }

        // A counter the platform doesn't support is negative: it counts as 0.
        private fun received() = TrafficStats.getUidRxBytes(uid).coerceAtLeast(0L)
        private fun sent() = TrafficStats.getUidTxBytes(uid).coerceAtLeast(0L)
    }
}
