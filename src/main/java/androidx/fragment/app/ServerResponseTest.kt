package androidx.fragment.app

import android.content.Context
import app.config.ServerResponseTestConfig
import app.monitor.ConnectionMonitor
import f8.ServerResponseResult
import f8.ServerResponseResultListener
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Server-response test: sends numbered UDP probes to an echo server and times each echo, giving
 * latency, jitter and packet loss. Listener [first] gets onTestStarted, then onTestCompleted, which
 * also carries the error when the test could not run. Made with the task mappers instead, it holds
 * those.
 */
class ServerResponseTest {
    /** The test's listener; with the task mappers, the task item mapper. */
    @JvmField
    var first: Any? = null

    /** With the task mappers, the cross-task delay mappers. */
    @JvmField
    var second: Any? = null

    private var serverResponseTestConfig: ServerResponseTestConfig? = null
    private var connectionMonitor: ConnectionMonitor? = null

    constructor(config: ServerResponseTestConfig, connectionMonitor: ConnectionMonitor) {
        serverResponseTestConfig = config
        this.connectionMonitor = connectionMonitor
    }

    /** The remote config's task mappers: the task item mapper (first) and the cross-task delay mappers (second). */
    constructor(taskItemMapper: app.job.JobFactory, crossTaskDelayMappers: app.time.ConfigJsonMapper) {
        first = taskItemMapper
        second = crossTaskDelayMappers
    }

    /** Starts the test on its own thread; the listener hears from that thread. */
    fun start(context: Context) {
        Thread({ run() }, "SERVER-RESPONSE-TEST").start()
    }

    private fun run() {
        val listener = first as ServerResponseResultListener
        val config = serverResponseTestConfig!!
        val result = ServerResponseResult().apply {
            testServer = config.testServer
            packetSize = config.packetSize
            packetDelay = config.packetDelayMs
            timeout = config.timeoutMs
            testCount = config.testCount
        }
        listener.onTestStarted(result)
        val latencies = ArrayList<Double>()
        try {
            val address = InetSocketAddress(config.testServer.substringBeforeLast(':'), config.testServer.substringAfterLast(':').toInt())
            result.host = address.hostString
            result.ipAddress = address.address?.hostAddress ?: throw IOException("Unknown host ${address.hostString}")
            DatagramSocket().use { socket ->
                socket.soTimeout = config.timeoutMs.toInt()
                for (sequence in 0 until config.testCount) {
                    val latency = probe(socket, address, sequence, config, result)
                    if (latency == null) result.failureCount++ else latencies.add(latency)
                    Thread.sleep(config.packetDelayMs)
                }
            }
        } catch (e: IOException) {
            result.errorMessage = e.toString()
        } catch (e: IllegalArgumentException) {
            result.errorMessage = e.toString()
        }
        summarise(result, latencies)
        listener.onTestCompleted(result)
    }

    /**
     * Sends probe [sequence] (its number and send time first, then padding to the packet size) and
     * waits for its echo; a lost probe is sent again up to the retry count. Returns the round trip in
     * ms, or null when every try was lost.
     */
    private fun probe(
        socket: DatagramSocket,
        address: InetSocketAddress,
        sequence: Int,
        config: ServerResponseTestConfig,
        result: ServerResponseResult
    ): Double? {
        val size = maxOf(config.packetSize, 12)
        for (attempt in 0..config.retryCount) {
            if (attempt > 0) result.retryCount++
            val sentAt = System.nanoTime()
            val payload = ByteBuffer.allocate(size).putInt(sequence).putLong(sentAt).array()
            socket.send(DatagramPacket(payload, size, address))
            result.packetsSent++
            val answer = DatagramPacket(ByteArray(size), size)
            try {
                while (true) {
                    socket.receive(answer)
                    val echo = ByteBuffer.wrap(answer.data)
                    // A late echo of an earlier try is skipped.
                    if (echo.getInt() == sequence && echo.getLong() == sentAt) break
                }
            } catch (e: SocketTimeoutException) {
                continue
            }
            result.packetsReceived++
            result.successCount++
            return (System.nanoTime() - sentAt) / 1_000_000.0
        }
        return null
    }

    private fun summarise(result: ServerResponseResult, latencies: List<Double>) {
        if (result.packetsSent > 0) {
            result.packetLoss = (result.packetsSent - result.packetsReceived) * 100.0 / result.packetsSent
        }
        if (latencies.isEmpty()) return
        val sorted = latencies.sorted()
        val average = latencies.average()
        result.minLatency = sorted.first()
        result.maxLatency = sorted.last()
        result.averageLatency = average
        result.medianLatency =
            if (sorted.size % 2 == 1) sorted[sorted.size / 2] else (sorted[sorted.size / 2 - 1] + sorted[sorted.size / 2]) / 2
        result.latencyDeviation = sqrt(latencies.sumOf { (it - average) * (it - average) } / latencies.size)
        // Jitter: the mean change between consecutive round trips.
        result.jitter = if (latencies.size < 2) 0.0 else latencies.zipWithNext { a, b -> abs(b - a) }.average()
    }
}
