/*
 * Base for tasks that fetch config JSON and act on it. download registers a listener and then
 * starts the download; on a successful result the body is decoded and passed to the subclass's
 * handleConfig, and the callback, when present, receives every result.
 */
package tasks

import download.DownloadResult
import download.Downloader
import app.monitor.SettingsStore
import app.time.ConfigJsonMapper
import org.json.JSONException

abstract class BaseConfigTask(
        val configRepository: SettingsStore,
        val configJsonMapper: ConfigJsonMapper
)  {

    abstract fun getTaskName():String?

    abstract fun getCallback(): Callback?

    abstract fun start()

    @Throws(JSONException::class)
    abstract fun handleConfig(configJson: String)

    abstract fun recordLastRun()

    /**
     * Downloads the config JSON from url on the downloader's thread and hands it to handleConfig;
     * the outcome goes to the task's callback when it has one.
     */
    fun download(downloader: Downloader, url: String) {
        // The listener is set before download is called, so the result has a handler when it
        // arrives.
        downloader.setListener(object : Downloader.DownloadListener {
            override fun onResult(content: DownloadResult) {
                if (content is DownloadResult.DownloadSuccess) {
                    // A JSONException from handleConfig leaves onResult here, so the callback is
                    // skipped.
                    handleConfig(String(content.data, Charsets.UTF_8))
                }
                // Reached for failed downloads too, with onResult called before onComplete.
                getCallback()?.run {
                    onResult(content)
                    onComplete()
                }
            }

            override fun onProgress(status: Int, receivedBytes: Int) {
            }
        })
        downloader.download(url, HashMap(), 30_000)
    }

    /**
     * Receives the raw download result, whether success or failure.
     */
    interface Callback {
        fun onComplete()
        fun onResult(downloadConfigResult: DownloadResult?)
    }
}
