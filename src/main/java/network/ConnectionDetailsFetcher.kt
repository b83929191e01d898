package network

import download.ThreadMonitor
import java.net.HttpURLConnection
import java.net.URL

/**
 * Opens an URL without following redirects, so the caller sees the status and headers the URL
 * itself answers with.
 */
class ConnectionDetailsFetcher(@JvmField val threadMonitor: Any = ThreadMonitor()) {

    fun openConnection(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = false
            connectTimeout = 2000
            readTimeout = 2000
        }
}
