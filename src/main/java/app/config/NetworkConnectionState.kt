package app.config

/** Whether a network (cellular or Wi-Fi) is connected. */
enum class NetworkConnectionState {
    CONNECTED,
    DISCONNECTED,
    UNKNOWN
}
