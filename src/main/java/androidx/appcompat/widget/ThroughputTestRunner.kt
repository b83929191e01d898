package androidx.appcompat.widget

import android.content.Context
import app.config.InnerTubeConfig
import app.config.ThroughputTestConfig
import app.videotest.TextHolder
import connectivity.ConnectionProbe
import app.errors.ObjectHolder
import f8.DownloadResult
import f8.DownloadResultListener
import f8.UploadResult
import f8.UploadResultListener
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONException
import org.json.JSONObject
import resource.ResourceGetter
import script.Value
import script.ValueList

/**
 * This app's class with several roles.
 *
 * Video test factories: see the (first, second) constructor, [innerTubeRequestContext] and
 * [youTubeResourceGetter].
 *
 * Throughput test (mode 22 download, 23 upload): one thread per configured test item moves bytes
 * to or from its URL until the item's timeout, while the starting thread samples the bytes moved
 * every collection period. Listener [first] gets onTestStarted, then onTestCompleted, or onTestFailed
 * when no byte was moved.
 */
class ThroughputTestRunner {
    /** The test's listener (throughput role); the first collaborator in the factory roles. */
    @JvmField
    var first: Any? = null

    /** The second collaborator in the factory roles. */
    @JvmField
    var second: Any? = null

    private var throughputTestConfig: ThroughputTestConfig? = null
    private var mode = 0

    /** Script role: the evaluator of ObjectHolder's kind-3 scopes. */
    constructor()

    /** Evaluates one statement in [scope]: a statement list runs as a block in a child scope, any other value stands for itself. */
    fun evaluate(scope: ObjectHolder, value: Value): Value =
        if (value is ValueList) scope.createChild().evaluateAll(value) else value

    constructor(config: ThroughputTestConfig, mode: Int) {
        throughputTestConfig = config
        this.mode = mode
    }

    /**
     * A video test's factory: the resource getters' connection probe and network (first, second),
     * or the live checkers' downloader and connection-details fetcher (first, second).
     */
    constructor(first: Any?, second: Any?) {
        this.first = first
        this.second = second
    }

    /** The YouTube player API's request context for the configured client. */
    fun innerTubeRequestContext(urlResolutionMode: String, clientSettings: InnerTubeConfig): JSONObject =
        JSONObject().put(
            "context",
            JSONObject().put(
                "client",
                JSONObject().put("clientName", clientSettings.clientName).put("clientVersion", clientSettings.clientVersion)
            )
        ).put("resolution", urlResolutionMode)

    /**
     * The local YouTube resource getter: posts the video id to the player API named by
     * [requestConfig]'s client settings and takes the stream of the answer's streamingData (the
     * HLS or DASH manifest for ADAPTIVE or LIVE quality, else the first progressive format).
     * [params] is appended to the API URL; [headers] are "Name: value" pairs split by ';'.
     */
    fun youTubeResourceGetter(
        urlResolutionMode: String,
        quality: String,
        requestConfig: JSONObject,
        params: String,
        headers: String,
        options: String
    ): ResourceGetter = object : ResourceGetter {
        override fun getResource(resource: String, url: String): TextHolder? {
            if ((first as ConnectionProbe?)?.hasConnection() == false) return null
            return try {
                val connection = URL(url + params).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                headers.split(';').filter { it.contains(':') }.forEach {
                    connection.setRequestProperty(it.substringBefore(':').trim(), it.substringAfter(':').trim())
                }
                connection.outputStream.use { it.write(JSONObject(requestConfig.toString()).put("videoId", resource).toString().toByteArray()) }
                val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                val streams = answer.optJSONObject("streamingData") ?: return null
                val adaptive = quality.contains("ADAPTIVE") || quality.contains("LIVE")
                val stream = when {
                    adaptive && streams.has("hlsManifestUrl") -> streams.getString("hlsManifestUrl")
                    adaptive && streams.has("dashManifestUrl") -> streams.getString("dashManifestUrl")
                    else -> streams.optJSONArray("formats")?.optJSONObject(0)?.optString("url")
                }
                stream?.takeIf { it.isNotEmpty() }?.let { TextHolder(it) }
            } catch (e: IOException) {
                null
            } catch (e: JSONException) {
                null
            }
        }
    }

    /** Starts the throughput test on its own thread; the listener hears from that thread. */
    fun start(context: Context) {
        Thread({ if (mode == 22) runDownload() else runUpload() }, "THROUGHPUT-TEST").start()
    }

    private class Transfer(val url: String, val timeoutMs: Long, val sampleRateMs: Long, val method: String = "GET")

    private class Totals {
        val bytes = AtomicLong()
        val errors = AtomicInteger()
        val timeouts = AtomicInteger()

        @Volatile
        var errorMessage: String? = null
        val speedSamples = ArrayList<Long>()
        val timeSamples = ArrayList<Long>()
        var duration = 0L
    }

    private fun runDownload() {
        val listener = first as DownloadResultListener
        val items = throughputTestConfig!!.throughputDownloadTestConfigs.map {
            Transfer(it.downloadUrl, it.downloadTimeoutMs, it.downloadMonitorCollectionRateMs)
        }
        val result = DownloadResult()
        listener.onTestStarted(result)
        val totals = measure(items) { item, deadline, totals -> download(item, deadline, totals) }
        result.threadCount = items.size
        result.errorCount = totals.errors.get()
        result.timeoutCount = totals.timeouts.get()
        result.errorMessage = totals.errorMessage
        if (totals.bytes.get() == 0L) {
            listener.onTestFailed(result)
            return
        }
        result.speed = speedKbps(totals.bytes.get(), totals.duration)
        result.averageSpeed = if (totals.speedSamples.isEmpty()) result.speed else totals.speedSamples.average().toLong()
        result.duration = totals.duration
        result.sampleCount = totals.speedSamples.size
        result.speedSamples = totals.speedSamples
        result.timeSamples = totals.timeSamples
        result.testServer = items[0].url
        result.host = URL(items[0].url).host
        result.ipAddress = InetAddress.getByName(result.host).hostAddress ?: ""
        listener.onTestCompleted(result)
    }

    private fun runUpload() {
        val listener = first as UploadResultListener
        val configs = throughputTestConfig!!.throughputUploadTestConfigs
        val random = Random()
        // A random suffix in the configured range keeps caches between the device and the server
        // out of the way.
        val items = configs.map {
            val suffix = if (it.uploadUrlSuffixRange > 0) random.nextInt(it.uploadUrlSuffixRange).toString() else ""
            Transfer(it.uploadUrl + suffix, it.uploadTimeoutMs, it.uploadMonitorCollectionRateMs, it.uploadHttpMethod)
        }
        val result = UploadResult()
        listener.onTestStarted(result)
        val totals = measure(items) { item, deadline, totals -> upload(item, deadline, totals) }
        result.threadCount = items.size
        result.errorCount = totals.errors.get()
        if (totals.bytes.get() == 0L) {
            listener.onTestFailed(result)
            return
        }
        result.bytesSent = totals.bytes.get()
        result.speed = speedKbps(totals.bytes.get(), totals.duration)
        result.averageSpeed = if (totals.speedSamples.isEmpty()) result.speed else totals.speedSamples.average().toLong()
        result.duration = totals.duration
        result.sampleCount = totals.speedSamples.size
        result.speedSamples = totals.speedSamples
        result.timeSamples = totals.timeSamples
        result.testServer = items[0].url
        result.host = URL(items[0].url).host
        result.ipAddress = InetAddress.getByName(result.host).hostAddress ?: ""
        listener.onTestCompleted(result)
    }

    /**
     * Runs [transfer] for each item on its own thread and samples the byte count every collection
     * period (the shortest configured, 100 ms when none) until all threads end.
     */
    private fun measure(items: List<Transfer>, transfer: (Transfer, Long, Totals) -> Unit): Totals {
        val totals = Totals()
        val start = System.currentTimeMillis()
        val threads = items.map { item ->
            Thread({ transfer(item, start + item.timeoutMs, totals) }, "THROUGHPUT-TRANSFER").apply { start() }
        }
        val period = items.map { it.sampleRateMs }.filter { it > 0 }.minOrNull() ?: 100L
        var lastBytes = 0L
        var lastTime = start
        while (threads.any { it.isAlive }) {
            threads.first { it.isAlive }.join(period)
            val now = System.currentTimeMillis()
            if (now - lastTime >= period) {
                val bytes = totals.bytes.get()
                totals.speedSamples.add(speedKbps(bytes - lastBytes, now - lastTime))
                totals.timeSamples.add(now - start)
                lastBytes = bytes
                lastTime = now
            }
        }
        totals.duration = System.currentTimeMillis() - start
        return totals
    }

    private fun download(item: Transfer, deadline: Long, totals: Totals) {
        try {
            val connection = URL(item.url).openConnection() as HttpURLConnection
            connection.connectTimeout = item.timeoutMs.toInt()
            connection.readTimeout = item.timeoutMs.toInt()
            connection.useCaches = false
            try {
                connection.inputStream.use { input ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        totals.bytes.addAndGet(read.toLong())
                        if (System.currentTimeMillis() >= deadline) {
                            totals.timeouts.incrementAndGet()
                            break
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: SocketTimeoutException) {
            totals.timeouts.incrementAndGet()
        } catch (e: IOException) {
            totals.errors.incrementAndGet()
            totals.errorMessage = e.toString()
        }
    }

    /** Sends random bytes until the item's timeout ends the upload, then reads the server's answer. */
    private fun upload(item: Transfer, deadline: Long, totals: Totals) {
        try {
            val connection = URL(item.url).openConnection() as HttpURLConnection
            connection.connectTimeout = item.timeoutMs.toInt()
            connection.readTimeout = item.timeoutMs.toInt()
            connection.requestMethod = item.method
            connection.doOutput = true
            connection.setChunkedStreamingMode(0)
            try {
                val buffer = ByteArray(16 * 1024).also { Random().nextBytes(it) }
                connection.outputStream.use { output ->
                    while (System.currentTimeMillis() < deadline) {
                        output.write(buffer)
                        totals.bytes.addAndGet(buffer.size.toLong())
                    }
                }
                connection.responseCode
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            totals.errors.incrementAndGet()
            totals.errorMessage = e.toString()
        }
    }

    /** Bytes over milliseconds as kbit/s (8 bits per byte, 1000 ms per s, 1000 bits per kbit). */
    private fun speedKbps(bytes: Long, millis: Long): Long = if (millis <= 0) 0L else bytes * 8 / millis
}
