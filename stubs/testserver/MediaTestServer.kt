// Stand-in for the SDK's remote URL resolver and a video CDN (backends that cannot be had here), on
// 127.0.0.1: GET /resolve?platform=&quality=&url=<video URL> answers {"url": <stream URL>} for a
// video named "clip" (404 for any other); GET /stream/clip.webm serves a WebM/VP9 clip made at
// start-up (320x240, 25 frames a second, a keyframe each second), /stream/stall.webm the same clip
// stopping after two fifths of it for 10 s; GET /dash/live.mpd serves a DASH
// manifest, /dash/was-live.mpd one marked "FBWasLive", /dash/moved.mpd redirects and
// /dash/slow.mpd sends its body 3 s after its headers.
package testserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.concurrent.Executors

class MediaTestServer(private val seconds: Int = 4) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val clip: ByteArray = webm()
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    fun start(): MediaTestServer {
        http.createContext("/resolve") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split('&')
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            if (query["url"].orEmpty().substringAfterLast('/') == "clip") {
                send(exchange, 200, "application/json", "{\"url\":\"$baseUrl/stream/clip.webm\",\"live\":false}".toByteArray())
            } else {
                send(exchange, 404, "application/json", "{}".toByteArray())
            }
        }
        http.createContext("/stream/clip.webm") { send(it, 200, "video/webm", clip) }
        http.createContext("/stream/stall.webm") { exchange ->
            exchange.responseHeaders.add("Content-Type", "video/webm")
            exchange.sendResponseHeaders(200, clip.size.toLong())
            exchange.responseBody.write(clip, 0, clip.size * 2 / 5)
            exchange.responseBody.flush()
            Thread.sleep(10_000)
            exchange.close()
        }
        http.createContext("/dash/") { exchange ->
            val manifest = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\"></MPD>"
            when (exchange.requestURI.path) {
                "/dash/live.mpd" -> send(exchange, 200, "application/dash+xml", manifest.toByteArray())
                "/dash/was-live.mpd" -> send(exchange, 200, "application/dash+xml", manifest.replace("static", "FBWasLive").toByteArray())
                "/dash/moved.mpd" -> {
                    exchange.responseHeaders.add("Location", "$baseUrl/dash/live.mpd")
                    send(exchange, 302, "application/dash+xml", ByteArray(0))
                }
                else -> {
                    exchange.responseHeaders.add("Content-Type", "application/dash+xml")
                    exchange.sendResponseHeaders(200, manifest.length.toLong())
                    exchange.responseBody.flush()
                    Thread.sleep(3000)
                    exchange.responseBody.use { it.write(manifest.toByteArray()) }
                }
            }
        }
        http.executor = Executors.newCachedThreadPool()
        http.start()
        return this
    }

    fun stop() {
        http.stop(0)
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { if (body.isNotEmpty()) it.write(body) }
    }

    /** A Matroska (WebM) file: EBML header, segment info, one VP9 track and a cluster a second. */
    private fun webm(): ByteArray {
        val clusters = (0 until seconds).map { second ->
            val blocks = (0 until 25).map { frame ->
                val payload = ByteArray(if (frame == 0) 3000 else 600) { (it * 31 + frame).toByte() }
                val header = ByteBuffer.allocate(4).put(0x81.toByte()).putShort((frame * 40).toShort())
                    .put(if (frame == 0) 0x80.toByte() else 0).array()
                element(0xA3, header + payload)
            }
            element(0x1F43B675, uint(0xE7, second * 1000L) + blocks.reduce(ByteArray::plus))
        }
        val header = element(
            0x1A45DFA3,
            uint(0x4286, 1) + uint(0x42F7, 1) + uint(0x42F2, 4) + uint(0x42F3, 8) +
                element(0x4282, "webm".toByteArray()) + uint(0x4287, 2) + uint(0x4285, 2)
        )
        val info = element(0x1549A966, uint(0x2AD7B1, 1_000_000) + element(0x4489, ByteBuffer.allocate(8).putDouble(seconds * 1000.0).array()))
        val video = element(0xE0, uint(0xB0, 320) + uint(0xBA, 240))
        val track = element(0xAE, uint(0xD7, 1) + uint(0x73C5, 1) + uint(0x83, 1) + element(0x86, "V_VP9".toByteArray()) + video)
        val segment = element(0x18538067, info + element(0x1654AE6B, track) + clusters.reduce(ByteArray::plus))
        return header + segment
    }

    private fun uint(id: Int, value: Long): ByteArray = element(id, ByteBuffer.allocate(8).putLong(value).array())

    /** An EBML element: its id's bytes, an 8-byte size and the data. */
    private fun element(id: Int, data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        val idBytes = ByteBuffer.allocate(4).putInt(id).array().dropWhile { it.toInt() == 0 }
        idBytes.forEach { out.write(it.toInt()) }
        out.write(ByteBuffer.allocate(8).putLong(data.size.toLong() or (1L shl 56)).array())
        out.write(data)
        return out.toByteArray()
    }
}
