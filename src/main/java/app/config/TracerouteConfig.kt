/*
 * Traceroute settings: endpoints to trace, hop limit, how many times to send requests, and a
 * minimum and maximum response wait in milliseconds.
 */
package app.config

data class TracerouteConfig(
    val endpoints: List<String>,
    val maxHops: Int,
    val sendRequestNumberTimes: Int,
    val minWaitResponseMs: Long,
    val maxWaitResponseMs: Long
)
