package z

import android.app.AppOpsManager
import android.content.Context
import androidx.core.app.AppOpsManagerCompat

/**
 * App-op checks for a permission's op (AppUtils.checkPermissionOp).
 */
object AppOpsHelper {
    @JvmStatic
    fun checkOp(context: Context, op: String, packageName: String): Int =
        AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName)

    /** The API 29 calls: the op checked for a given uid and package. */
    object Api29 {
        @JvmStatic
        fun getAppOpsManager(context: Context): AppOpsManager =
            context.getSystemService(AppOpsManager::class.java)

        @JvmStatic
        fun checkOp(manager: AppOpsManager, op: String, uid: Int, packageName: String): Int =
            manager.checkOpNoThrow(op, uid, packageName)

        @JvmStatic
        fun getPackageName(context: Context): String = context.opPackageName
    }
}
