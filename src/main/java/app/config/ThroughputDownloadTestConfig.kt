/*
 * Settings for one download test: URL, timeout, monitor collection interval in milliseconds and
 * test size.
 */
package app.config

import app.throughput.TestSize

data class ThroughputDownloadTestConfig(
    val downloadUrl: String,
    val downloadTimeoutMs: Long,
    val downloadMonitorCollectionRateMs: Long,
    val testSize: TestSize
)
