/*
 * Sends crash reports to Sentry. initSentry reads a DSN through the secrets initialiser, starts
 * the Android SDK with it and sets two tags, and the capture methods send exceptions, messages or
 * both as Sentry events, so they depend on that initialisation having run.
 */
package app.error.sentry

import android.content.Context
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.protocol.Message
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import secrets.ApiSecretsInitialiser
import app.crash.CrashReporter

internal class SentryErrorReporter(
    private val context: Context, private val secrets: ApiSecretsInitialiser
) : CrashReporter {

    override fun initSentry(apiConfigSecret : String) {
        val dsn = secrets.initialiseSecrets(apiConfigSecret).apiSecret?.dsn
        // A null or empty DSN returns before init, so no tags are set either.
        if (dsn.isNullOrEmpty()) {
            return
        }

        try {
            SentryAndroid.init(context, DsnOptionsConfigurator(dsn))
            Sentry.setTag("ndc_vrs", "82.5.4")
            Sentry.setTag("sdk_type", "new_sdk")
        } catch (e: Exception) {
        }
    }


    override fun captureException(e: Throwable) {
        Sentry.captureException(e)
    }


    override fun captureMessage(message: String?) {
        if (message != null) {
            Sentry.captureMessage(message)
        }
    }

    override fun captureExceptionWithMessage(message: String, e: Throwable) {
        // Builds one event that holds both the throwable and a prefixed message, such as "Message:
        // upload failed".
        Sentry.captureEvent(SentryEvent(e).apply { this.message = Message().apply { this.message = "Message: $message" } })
    }

    /**
     * SentryAndroid.init calls configure with its options; the cast assumes they are Android
     * options.
     */
    private class DsnOptionsConfigurator<T : SentryOptions>(private val dsn: String) :
        Sentry.OptionsConfiguration<T> {
        override fun configure(options: T) {
            (options as SentryAndroidOptions).dsn = dsn
        }
    }
}
