package app.speedtest

/** Which measurements a speed test runs. */
enum class SpeedTestMode {
    PING,
    DOWNLOAD,
    UPLOAD,
    ALL
}
