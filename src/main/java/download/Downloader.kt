package download

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads an URL on its own thread and tells its one listener the progress and the outcome. A status of 400 or more is a failure.
 */
class Downloader {
    @Volatile
    private var listener: DownloadListener? = null

    fun setListener(listener: DownloadListener?) {
        this.listener = listener
    }

    /** [timeoutMs] bounds the connect and each read; 0 waits as long as the server takes. */
    fun download(url: String, headers: HashMap<String, String>, timeoutMs: Int) {
        Thread({
            val result = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = timeoutMs
                connection.readTimeout = timeoutMs
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                try {
                    val status = connection.responseCode
                    if (status >= 400) throw java.io.IOException("HTTP $status for $url")
                    val body = ByteArrayOutputStream()
                    connection.inputStream.use { input ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            body.write(buffer, 0, read)
                            listener?.onProgress(status, body.size())
                        }
                    }
                    DownloadResult.DownloadSuccess(body.toByteArray())
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                DownloadResult.DownloadFailure(e)
            }
            listener?.onResult(result)
        }, "DOWNLOADER").start()
    }

    interface DownloadListener {
        fun onResult(content: DownloadResult)

        fun onProgress(status: Int, receivedBytes: Int)
    }
}
