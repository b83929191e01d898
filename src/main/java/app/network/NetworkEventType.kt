/*
 * Names the three network states NetworkEventStabiliser debounces and reports separately.
 */
package app.network

enum class NetworkEventType {
    CELLULAR_CONNECTED_STATE_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED,
    WIFI_ON_OFF_STATE_UPDATED,
}
