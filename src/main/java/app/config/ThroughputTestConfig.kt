/*
 * Groups the download and upload test settings as two separate lists, typed as the mutable
 * java.util.ArrayList.
 */
package app.config

import java.util.ArrayList

data class ThroughputTestConfig(
    val throughputDownloadTestConfigs: ArrayList<ThroughputDownloadTestConfig>,
    val throughputUploadTestConfigs: ArrayList<ThroughputUploadTestConfig>
)
