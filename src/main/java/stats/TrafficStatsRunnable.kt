package stats

import android.net.TrafficStats
import android.os.Process

/** The traffic sampling loop: reads the app's byte counters until its thread is interrupted. */
class TrafficStatsRunnable(private val monitor: TrafficStatsMonitor) : Runnable {
    override fun run() {
        val periodMs = 1000L / maxOf(monitor.config.samplesPerSecond, 1)
        val uid = Process.myUid()
        try {
            while (!Thread.currentThread().isInterrupted) {
                monitor.listener.onTrafficSample(TrafficStats.getUidRxBytes(uid), TrafficStats.getUidTxBytes(uid))
                Thread.sleep(periodMs)
            }
        } catch (e: InterruptedException) {
            // The test ended.
        }
    }
}
