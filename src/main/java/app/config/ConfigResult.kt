package app.config

/** The outcome of reading a config JSON. */
sealed class ConfigResult {
    data class Success(val remoteConfig: RemoteConfig) : ConfigResult()

    data class Failure(val error: Throwable) : ConfigResult()
}
