/*
 * Holds a data usage limit in kilobytes over days, with its app status mode.
 */
package tasks

import app.monitor.AppStatusDefaults
import com.raltatia.sdk.domain.AppStatusMode

data class DataUsageLimits(
    val kilobytes: Long = 0L,
    val days: Long = 0L,
    val appStatusMode: AppStatusMode = AppStatusDefaults.defaultMode
)
