package app.config

/**
 * Settings for one server-response test: [testServer] is the "host:port" of a UDP echo server;
 * [testCount] probes of [packetSize] bytes go out [packetDelayMs] apart, each waiting at most
 * [timeoutMs] for its echo and sent again up to [retryCount] times.
 */
data class ServerResponseTestConfig(
    val testServer: String,
    val testCount: Int,
    val packetSize: Int,
    val packetDelayMs: Long,
    val timeoutMs: Long,
    val retryCount: Int
)
