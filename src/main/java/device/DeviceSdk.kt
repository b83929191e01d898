package device

import android.os.Build

/**
 * The device's API level and the platform features that depend on it.
 */
open class DeviceSdk {

    private fun sdkInt(): Int = Build.VERSION.SDK_INT

    fun isAtLeastApi21(): Boolean = sdkInt() >= Build.VERSION_CODES.LOLLIPOP

    fun isAtLeastApi23(): Boolean = sdkInt() >= Build.VERSION_CODES.M

    fun isAtLeastApi24(): Boolean = sdkInt() >= Build.VERSION_CODES.N

    /** BatteryManager.getLongProperty exists from API 21. */
    fun supportsBatteryProperties(): Boolean = isAtLeastApi21()

    /** ACCESS_BACKGROUND_LOCATION exists from API 29. */
    fun supportsBackgroundLocation(): Boolean = sdkInt() >= Build.VERSION_CODES.Q

    /** Runtime permissions exist from API 23. */
    fun supportsRuntimePermissions(): Boolean? = isAtLeastApi23()
}
