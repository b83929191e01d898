/*
 * Pairs an endpoint with an IP address; forceUseIpAddress is false unless set.
 */
package app.config

data class TracerouteEndpoint(
    val endpoint: String,
    val ipAddress: String,
    val forceUseIpAddress: Boolean = false
)
