/*
 * Settings for one upload test: URL, HTTP method, timeout, a URL suffix range, monitor collection
 * interval in milliseconds and test size.
 */
package app.config

import app.throughput.TestSize

data class ThroughputUploadTestConfig(
    val uploadUrl: String,
    val uploadHttpMethod: String,
    val uploadTimeoutMs: Long,
    val uploadUrlSuffixRange: Int,
    val uploadMonitorCollectionRateMs: Long,
    val testSize: TestSize
)
