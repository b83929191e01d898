package app.crash

import org.json.JSONObject

/**
 * Where the SDK's errors go (app.errors.ErrorLogger names it too); implemented by
 * app.error.sentry.SentryErrorReporter.
 */
interface CrashReporter {
    fun initSentry(apiConfigSecret: String)

    fun captureException(e: Throwable)

    fun captureMessage(message: String?)

    fun captureExceptionWithMessage(message: String, e: Throwable)

    // The names the config mappers and tasks report by.
    fun reportException(e: Throwable) = captureException(e)

    fun reportError(e: Throwable) = captureException(e)

    fun reportError(message: String, e: Throwable) = captureExceptionWithMessage(message, e)

    fun report(message: String, e: Throwable) = captureExceptionWithMessage(message, e)

    companion object {
        /** Reports the error and gives an empty object in place of the JSON that failed. */
        @JvmStatic
        fun reportAndEmptyJsonObject(crashReporter: CrashReporter, e: Exception): JSONObject {
            crashReporter.reportException(e)
            return JSONObject()
        }
    }
}
