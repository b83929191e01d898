package app.config

/** Wi-Fi scan settings: how many results, how often at one place, and the information elements kept. */
data class ScanConfig(
    val count: Int = 0,
    val sameLocationIntervalMs: Long = 0L,
    val enableInformationElements: Boolean = false,
    val informationElementsCount: Int = 0,
    val informationElementsByteLimit: Int = 0
)
