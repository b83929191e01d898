package app.system

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build

/**
 * The system's view of the app.
 */
class SystemStatus(private val context: Context) {
    /** The app standby bucket (UsageStatsManager.STANDBY_BUCKET_*), or null below API 28. */
    fun appStandbyBucket(): Int? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        return (context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager)?.appStandbyBucket
    }
}
