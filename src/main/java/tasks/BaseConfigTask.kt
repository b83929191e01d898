package tasks

import app.download.DownloadResult
import app.monitor.SettingsStore
import app.time.DateTimeRepository
import org.json.JSONException

/**
 * Base for tasks that load a JSON config and record their last run.
 */
abstract class BaseConfigTask(
        val configRepository: SettingsStore,
        val dateTimeRepository: DateTimeRepository
)  {

    abstract fun getTaskName():String?

    abstract fun getCallback(): Callback?

    abstract fun start()

    /**
     * Malformed JSON may propagate as JSONException.
     */
    @Throws(JSONException::class)
    abstract fun handleConfig(configJson: String)

    abstract fun recordLastRun()

    interface Callback {
        fun onComplete()
        fun onResult(downloadConfigResult: DownloadResult?)
    }
}
