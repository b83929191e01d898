package c

import android.content.Context

/**
 * The SDK level the app targets, which decides the platform's permission rules for it.
 */
object PermissionUtil {
    @JvmStatic
    fun getSdkVersion(context: Context): Int = context.applicationInfo.targetSdkVersion
}
