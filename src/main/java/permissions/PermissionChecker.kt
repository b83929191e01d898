/*
 * Answers permission queries against the given context in two forms. The Boolean? methods return
 * null when deviceSdk reports no runtime permissions, or no background location for that
 * permission, so callers can tell "not applicable" from denied. The Int methods always return the
 * raw ContextCompat status constant. The composite checks combine both forms.
 */
package permissions

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import c.PermissionUtil
import androidx.core.content.ContextCompat
import device.DeviceSdk

class PermissionChecker(@JvmField val context: Context, @JvmField val deviceSdk: DeviceSdk) : oa.PermissionRepository {
    @SuppressLint("InlinedApi")
    override fun isBackgroundLocationGranted(): Boolean? {
        // Null means the platform has no background-location permission, which differs from false,
        // meaning it exists but is not granted.
        return if (deviceSdk.supportsBackgroundLocation()) {
            checkPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            null
        }
    }

    override fun isNetworkStateGranted(): Boolean? {
        return checkPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)
    }

    override fun hasStoragePermission(): Boolean {
        // Either the write or the read storage permission is enough.
        return checkPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                checkPermissionStatus(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    override fun getCoarseLocationStatus(): Int {
        return checkPermissionStatus(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    override fun hasWifiStatePermission(): Boolean {
        return checkPermissionStatus(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
    }

    override fun hasWifiScanPermissions(): Boolean {
        // Wi-Fi state is always required; because the two SDK clauses together cover every
        // version, the rest reduces to fine or coarse location being granted.
        return hasWifiStatePermission() && (PermissionUtil.getSdkVersion(context) >= 29 && isFineLocationGranted() == true
                || PermissionUtil.getSdkVersion(context) <= 28 && isFineLocationGranted() == true
                || isCoarseLocationGranted() == true)
    }

    override fun getFineLocationStatus(): Int {
        return checkPermissionStatus(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @SuppressLint("InlinedApi")
    override fun getBackgroundLocationStatus(): Int? {
        return if (deviceSdk.supportsBackgroundLocation()) {
            checkPermissionStatus(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            null
        }
    }

    override fun getReadPhoneStateStatus(): Int {
        return checkPermissionStatus(Manifest.permission.READ_PHONE_STATE)
    }

    override fun isCoarseLocationGranted(): Boolean? {
        return checkPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    override fun isFineLocationGranted(): Boolean? {
        return checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    }

    override fun hasFineLocationPermission(): Boolean {
        return checkPermissionStatus(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    override fun isReadPhoneStateGranted(): Boolean? {
        return checkPermissionGranted(Manifest.permission.READ_PHONE_STATE)
    }

    override fun isLocationGrantedOrUnknown(): Boolean {
        // It is true when both answers are null, as on devices without runtime permissions, or
        // when either one is true; one false and one null gives false.
        return isCoarseLocationGranted() == null && isFineLocationGranted() == null ||
                isCoarseLocationGranted() == true || isFineLocationGranted() == true
    }

    @SuppressLint("NewApi")
    fun checkPermissionGranted(permission: String): Boolean? {
        // Comparing with true treats a null answer from supportsRuntimePermissions as unsupported,
        // so the result is null.
        return if (deviceSdk.supportsRuntimePermissions() == true) {
            context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        } else {
            null
        }
    }

    @SuppressLint("NewApi")
    fun checkPermissionStatus(permission: String): Int {
        return ContextCompat.checkSelfPermission(context, permission)
    }
}
