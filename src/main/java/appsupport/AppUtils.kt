/*
 * Static helpers, callable from Java, for tracing, permission and app-op checks, instant-app
 * detection, timing, file and resource reads, and small lookups. Only isInstantApp keeps state:
 * appContext and instantAppCache hold its last answer, and it is synchronized so the pair is read
 * and replaced together. beginTrace and endTrace must be called in balanced pairs, since endTrace
 * closes whatever section was opened last.
 */
package appsupport

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.ComponentCallbacks
import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Looper
import android.os.Trace
import android.text.TextUtils
import com.google.android.gms.common.internal.Preconditions
import androidx.core.content.PermissionChecker
import androidx.core.os.BuildCompat
import java.io.BufferedReader
import java.io.Closeable
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import app.errors.ObjectHolder
import platform.AndroidVersion
import w4.GoogleAppIdHelper
import xd.KoinComponentHost
import yd.KoinGlobalContext
import z.AppOpsHelper

object AppUtils {
    /**
     * The application context the cached instant-app answer belongs to; isInstantApp compares it
     * by identity before trusting instantAppCache.
     */
    @JvmField
    var appContext: Context? = null
    /**
     * The last instant-app answer, where null means nothing is cached and the next isInstantApp
     * call recomputes it.
     */
    @JvmField
    var instantAppCache: Boolean? = null

    /**
     * Only opens a section from SDK 18 up, and endTrace uses the same gate, so a skipped begin is
     * never paired with a real end.
     */
    @JvmStatic
    @TargetApi(18)
    fun beginTrace(name: String) {
        if (AndroidVersion.sdkInt >= 18) {
            Trace.beginSection(name)
        }
    }

    /**
     * Returns one of PermissionChecker's three codes: plain denial, granted, or denied by the
     * permission's app op, checked in that order.
     */
    @JvmStatic
    @SuppressLint("NewApi")
    fun checkPermissionOp(context: Context, permission: String): Int {
        val pid = android.os.Process.myPid()
        val uid = android.os.Process.myUid()
        var packageName = context.packageName

        val permissionStatus = context.checkPermission(permission, pid, uid)
        // A denied manifest permission ends the check before any app op is consulted.
        if (permissionStatus == PackageManager.PERMISSION_DENIED) {
            return PermissionChecker.PERMISSION_DENIED
        }

        // Check the op (if it exists for this permission)
        val op = if (Build.VERSION.SDK_INT >= 23) {
            AppOpsManager.permissionToOp(permission)
        } else {
            null
        }

        // If there's no op for the supplied permission, then we're allowed
        if (op == null) {
            return PermissionChecker.PERMISSION_GRANTED
        }

        // Fall back to the first package of this uid if no package name is known
        if (packageName == null) {
            val packageNames = context.packageManager.getPackagesForUid(uid)
            if (packageNames == null || packageNames.size <= 0) {
                return PermissionChecker.PERMISSION_DENIED
            }
            packageName = packageNames[0]
        }

        var opMode: Int
        if (android.os.Process.myUid() == uid && context.packageName == packageName) {
            opMode = if (Build.VERSION.SDK_INT >= 29) {
                // On API 29 and later the op must be allowed twice, first for the Binder calling
                // uid and then for this uid with the context's own package; the second check runs
                // only if the first returns MODE_ALLOWED.
                val manager = AppOpsHelper.Api29.getAppOpsManager(context)
                // Specified packageName is target package.
                opMode = AppOpsHelper.Api29.checkOp(manager, op, Binder.getCallingUid(), packageName)
                if (opMode == AppOpsManager.MODE_ALLOWED) {
                    AppOpsHelper.Api29.checkOp(
                        manager,
                        op,
                        uid,
                        AppOpsHelper.Api29.getPackageName(context)
                    )
                } else {
                    opMode
                }
            } else {
                AppOpsHelper.checkOp(context, op, packageName)
            }
        } else {
            opMode = AppOpsHelper.checkOp(context, op, packageName)
        }

        // Only MODE_ALLOWED maps to granted; every other mode maps to PERMISSION_DENIED_APP_OP.
        if (opMode == AppOpsManager.MODE_ALLOWED) {
            return PackageManager.PERMISSION_GRANTED
        } else {
            // Denied by the app op
            return PermissionChecker.PERMISSION_DENIED_APP_OP
        }
    }

    @JvmStatic
    fun closeQuietly(c: Closeable?) {
        try {
            c?.close()
        } catch (e: IOException) {
            Thread.currentThread().name
        }
    }

    @JvmStatic
    @TargetApi(18)
    fun endTrace() {
        if (AndroidVersion.sdkInt >= 18) {
            Trace.endSection()
        }
    }

    @JvmStatic
    fun getKoinScope(componentCallbacks: ComponentCallbacks): ObjectHolder =
        when (componentCallbacks) {
            is KoinComponentHost -> componentCallbacks.getKoin()
            else -> KoinGlobalContext.koin ?: throw IllegalStateException("KoinApplication has not been started")
        }

    @JvmStatic
    @Synchronized
    fun isInstantApp(context: Context): Boolean {
        val appContext = context.applicationContext
        var cache: Boolean? = this.instantAppCache
        // The cache is used only for the identical application context: calling with A, then A
        // again, returns the stored value, while calling with B recomputes it and replaces it.
        if (this.appContext != null && cache != null && this.appContext === appContext) {
            return cache
        }

        // Clearing first means an exception during detection leaves no answer cached, so the next
        // call retries.
        cache = null
        this.instantAppCache = null
        // From Android O the PackageManager answers directly; before that, the app counts as
        // instant only if the instant-apps runtime class can be loaded.
        if (BuildCompat.isAtLeastO()) {
            cache = appContext.packageManager.isInstantApp
        } else {
            try {
                context.classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime")
                cache = true
            } catch (e: ClassNotFoundException) {
                cache = false
            }

        }
        this.appContext = appContext
        this.instantAppCache = cache
        return cache
    }

    @JvmStatic
    fun measureTimeMillis(code :() -> Unit): Double {
        val startTime = TimeSource.Monotonic.markNow()
        code()
        return startTime.elapsedNow().toDouble(DurationUnit.MILLISECONDS)
    }

    @JvmStatic
    fun readLongFromFile(filePath: String): Long =
        try {
            val line = try {
                BufferedReader(InputStreamReader(FileInputStream(filePath))).use { reader ->
                    reader.readLine()
                }
            } catch (e: IOException) {
                ""
            } catch (e: NullPointerException) {
                ""
            }

            line.trim().toLong()
        } catch (e: NumberFormatException) {
            -1L
        } catch (e: NullPointerException) {
            -1L
        }

    @JvmStatic
    fun ensureLooper(looper: Looper?): Looper? {
        if (looper != null) {
            return looper
        }
        Preconditions.checkState(
            Looper.myLooper() != null,
            "Can't create handler inside thread that has not called Looper.prepare()"
        )
        return Looper.myLooper()
    }

    @JvmStatic
    fun findMappedValue(key: String?, keys: Array<String?>, values: Array<String?>): String? {
        val length = minOf(keys.size, values.size)

        for (i in 0 until length) {
            val rowKey = keys[i]
            if (key == null && rowKey == null || key != null && key == rowKey) {
                return values[i]
            }
        }

        return null
    }

    @JvmStatic
    fun getGoogleAppId(
        context: Context,
        ignored: String?,

        packageName: String?
    ): String? {
        // A null or empty package name falls back to the context's default before the lookup.
        val resourcePackage = if (TextUtils.isEmpty(packageName)) {
            GoogleAppIdHelper.getDefault(context)
        } else {
            packageName
        }

        return GoogleAppIdHelper.lookup("google_app_id", context.resources, resourcePackage)
    }
}
