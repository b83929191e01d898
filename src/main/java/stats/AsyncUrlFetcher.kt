package stats

import android.os.AsyncTask
import video.UrlResolvedCallback
import java.net.InetAddress
import java.net.URL

/** Resolves a stream URL's host to its address in the background, then tells the callback. */
@Suppress("DEPRECATION")
class AsyncUrlFetcher(private val callback: UrlResolvedCallback) : AsyncTask<String, Void, Pair<String, String>?>() {
    @Deprecated("AsyncTask")
    override fun doInBackground(vararg urls: String): Pair<String, String>? =
        try {
            val host = URL(urls[0]).host
            host to (InetAddress.getByName(host).hostAddress ?: "")
        } catch (e: Exception) {
            null
        }

    @Deprecated("AsyncTask")
    override fun onPostExecute(result: Pair<String, String>?) {
        result?.let { callback.onUrlResolved(it.first, it.second) }
    }
}
