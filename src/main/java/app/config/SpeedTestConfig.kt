package app.config

/** Speed-test and traceroute settings of the remote config; times in milliseconds. */
data class SpeedTestConfig(
    val testUrl: String = "",
    val testServers: List<String> = emptyList(),
    val testCount: Int = 0,
    val testTimeoutMs: Long = 0L,
    val testSizeBytes: Int = 0,
    val testPeriodMs: Int = 0,
    val testArguments: String = "",
    val tracerouteEnabled: Boolean = false,
    val traceroutePeriodMs: Int = 0,
    val tracerouteNodeTimeoutMs: Int = 0,
    val tracerouteMaxHopCount: Int = 0,
    val tracerouteTestTimeoutMs: Int = 0,
    val tracerouteTestCount: Int = 0,
    val tracerouteIpMaskCount: Int = 0,
    val tracerouteIpv4Mask: String = "",
    val tracerouteIpv6Mask: String = "",
    val tracerouteFirstHopWifi: Int = 0,
    val tracerouteFirstHopCellular: Int = 0,
    val tracerouteInternalAddressForWifiEnabled: Boolean = false,
    val tracerouteInternalAddressForCellularEnabled: Boolean = false
)
