/*
 * Gathers the device and app facts an upload's installation header is built from. The SDK-side
 * facts come through three small repositories wrapping lambdas, so each call reads the config,
 * location or secret current at that moment. The other helpers are created once from the context
 * and query the system only when called. Screen size stays zero until ScreenSize.load runs.
 */
package app.installation

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import app.config.ApiSecret
import app.config.DeviceLocation
import app.mapping.SdkDataUsageLimitsMapper
import app.storage.ProviderCallback
import java.util.Locale
import network.NetworkGeneration

/**
 * The sources of the device and app facts an upload's installation header holds. The config, the
 * last location and the API secret come from the SDK; the rest is read from the device.
 */
class DeviceInstallationFactory(
    @JvmField val context: Context,
    @JvmField val configRepository: ConfigRepository,
    @JvmField val locationRepository: LocationRepository,
    @JvmField val secretRepository: SecretRepository,
) {
    @JvmField val deviceFeatures = DeviceFeatures(context.packageManager)
    /**
     * The cast is nullable, so a missing telephony service gives a null manager, and
     * TelephonyInfo's queries then return null.
     */
    @JvmField val telephonyInfo = TelephonyInfo(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
    @JvmField val screenSize = ScreenSize(context)
    @JvmField val appInfo = AppInfo(context)
    @JvmField val hardwareInfo = HardwareInfo()
    @JvmField val buildDetails = BuildDetails()
    @JvmField val memoryInfoProvider = MemoryInfoProvider(context)
    @JvmField val storageInfo = StorageInfo()
    @JvmField val localeProvider = LocaleProvider()

    /** The network type of the data connection. */
    val cellType: Int
        /**
         * Without a telephony manager, the network type is NETWORK_TYPE_UNKNOWN.
         */
        @Suppress("DEPRECATION")
        get() = telephonyInfo.telephonyManager?.networkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN

    /** Which features the config switches on, and the config's id. */
    class ConfigRepository(private val enabled: (String) -> Boolean, private val configId: () -> Int) {
        fun isEnabled(feature: String): Boolean = enabled(feature)
        /**
         * Each call builds a new CurrentConfig from the id the lambda gives at that moment.
         */
        fun currentConfig(): CurrentConfig = CurrentConfig(configId())
        class CurrentConfig(@JvmField val id: Int)
    }

    class LocationRepository(private val last: () -> DeviceLocation) {
        fun lastLocation(): DeviceLocation = last()
    }

    class SecretRepository(private val key: () -> String?) {
        /**
         * A null key from the lambda gives no ApiSecret.
         */
        fun currentSecret(): ApiSecret? = key()?.let { ApiSecret(it) }
    }

    class DeviceFeatures(private val packageManager: PackageManager) {
        fun hasGps(): Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        fun hasStylus(): Boolean = packageManager.hasSystemFeature("android.hardware.touchscreen.stylus")
        fun hasWifi(): Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)
        fun hasTelephony(): Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }

    class SdkChecker {
        /**
         * On API 30, for example, isAtLeastM and isAtLeastQ are true and isAtLeastS is false.
         */
        fun isAtLeastM(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        fun isAtLeastQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        fun isAtLeastS(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    class TelephonyInfo(@JvmField val telephonyManager: TelephonyManager?) {
        @JvmField val sdkChecker = SdkChecker()
        @JvmField val cellTypeMapper = CellTypeMapper()
        fun simOperator(): String? = telephonyManager?.simOperator
        fun networkOperator(): String? = telephonyManager?.networkOperator
        fun simOperatorName(): String? = telephonyManager?.simOperatorName
    }

    class CellTypeMapper {
        /** The generation's name of a network type, e.g. FOUR_G for LTE. */
        fun nameOf(networkType: Int): String = NetworkGeneration.fromNetworkType(networkType).name
    }

    class ScreenSize(private val context: Context) {
        @JvmField var width = 0
        @JvmField var height = 0

        /**
         * getRealMetrics gives the full display size, including system bars. Width and height stay
         * 0 until load is called.
         */
        fun load() {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
            width = metrics.widthPixels
            height = metrics.heightPixels
        }
    }

    class AppInfo(@JvmField val context: Context) {
        /** -1 until looked up. */
        @JvmField var playServicesVersion = -1L
        /**
         * The package info is fetched anew on each access, so every version query calls the
         * package manager.
         */
        private val info get() = context.packageManager.getPackageInfo(context.packageName, 0)

        @Suppress("DEPRECATION")
        fun versionCode(): Long = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        fun versionName(): String? = info.versionName
        fun targetSdkVersion(): Int = context.applicationInfo.targetSdkVersion
    }

    class HardwareInfo {
        /**
         * Gives the first ABI in the supported list, or null if the list is empty.
         */
        fun architecture(): String? = Build.SUPPORTED_ABIS.firstOrNull()
    }

    class BuildDetails {
        @JvmField val sdkChecker = SdkChecker()
    }

    /** [valueMapper] turns the total RAM from [memoryInfo] into the figure sent. */
    class MemoryInfoProvider(private val context: Context) {
        @JvmField val valueMapper = SdkDataUsageLimitsMapper()
        /**
         * Null when no activity manager is available. Otherwise a new MemoryInfo is filled by
         * getMemoryInfo and returned.
         */
        fun memoryInfo(): ActivityManager.MemoryInfo? = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)
            ?.let { manager -> ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) } }
    }

    /**
     * request ignores its callback and returns the size synchronously.
     */
    class StorageInfo {
        @JvmField val valueMapper = SdkDataUsageLimitsMapper()

        /** The data partition's size in bytes. */
        fun request(callback: ProviderCallback): Long = StatFs(Environment.getDataDirectory().path).totalBytes
    }

    class LocaleProvider {
        /**
         * Read on each access, so a changed default locale is seen.
         */
        val locale: Any get() = Locale.getDefault()

        /** A language or country code is letters only. */
        fun isValidCode(code: String): Boolean = code.isNotEmpty() && code.all { it.isLetter() }
    }
}
