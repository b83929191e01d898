// Stand-in for the SDK's throughput test servers (a backend that cannot be had here): on 127.0.0.1,
// GET /download?bytes=N sends N random bytes, POST or PUT /upload takes and drops a body and
// answers with its length, and a UDP socket echoes every server-response probe back.
package testserver

import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Random
import java.util.concurrent.Executors

class ThroughputTestServer {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val udp = DatagramSocket(0, InetAddress.getLoopbackAddress())

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"
    val echoServer: String get() = "127.0.0.1:${udp.localPort}"

    fun start(): ThroughputTestServer {
        http.createContext("/download") { exchange ->
            val size = exchange.requestURI.query?.substringAfter("bytes=")?.toLongOrNull() ?: (1L shl 20)
            exchange.sendResponseHeaders(200, size)
            val chunk = ByteArray(16 * 1024).also { Random().nextBytes(it) }
            exchange.responseBody.use { body ->
                var left = size
                while (left > 0) {
                    val n = minOf(left, chunk.size.toLong()).toInt()
                    body.write(chunk, 0, n)
                    left -= n
                }
            }
        }
        http.createContext("/upload") { exchange ->
            var total = 0L
            val buffer = ByteArray(16 * 1024)
            exchange.requestBody.use { body ->
                while (true) {
                    val n = body.read(buffer)
                    if (n < 0) break
                    total += n
                }
            }
            val answer = total.toString().toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        http.executor = Executors.newCachedThreadPool()
        http.start()
        Thread({
            val packet = DatagramPacket(ByteArray(65507), 65507)
            while (!udp.isClosed) {
                try {
                    packet.length = packet.data.size
                    udp.receive(packet)
                    udp.send(DatagramPacket(packet.data, packet.length, packet.socketAddress))
                } catch (e: java.io.IOException) {
                    // Closed by stop().
                }
            }
        }, "ECHO-SERVER").apply { isDaemon = true }.start()
        return this
    }

    fun stop() {
        http.stop(0)
        udp.close()
    }
}
