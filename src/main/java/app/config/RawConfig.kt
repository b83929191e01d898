package app.config

/**
 * A speed-test config as received, before it becomes SpeedTestSettings. networkInfo holds the
 * server lists, the mode name and the per-network values read by index.
 */
data class RawConfig(
    val clientName: String = "",
    val endpointUrl: String = "",
    val testCount: Int = 0,
    val timeoutMs: Long = 0L,
    val sizeBytes: Long = 0L,
    val intervalMs: Long = 0L,
    val dataLimit: Long = 0L,
    val pingCount: Int = 0,
    val traceMs: Long = 0L,
    val testOption: Int = 0,
    val testUrl: String = "",
    val traceTimeoutMs: Long = 0L,
    val traceCount: Int = 0,
    val tracePeriodMs: Long = 0L,
    val pingTimeoutMs: Long = 0L,
    val flagValue: Boolean = false,
    val limitA: Long = 0L,
    val limitB: Long = 0L,
    val limitC: Long = 0L,
    val limitD: Long = 0L,
    val networkInfo: NetworkInfo = NetworkInfo()
) {
    data class NetworkInfo(
        val mainServers: List<TestServer>? = null,
        val ipServers: List<TestServer>? = null,
        val fallbackServers: List<TestServer>? = null,
        val modeName: String = "",
        val values: List<Int> = emptyList()
    )
}
