/*
 * Defines the permission questions the SDK asks, in three forms: plain yes/no checks, Boolean?
 * checks that may be undecided, and Int status queries for location and phone state.
 */
package oa

/**
 * The SDK's permission questions. Boolean? answers are null when the platform cannot tell.
 */
interface PermissionRepository {
    fun isBackgroundLocationGranted(): Boolean?
    fun isNetworkStateGranted(): Boolean?
    fun hasStoragePermission(): Boolean
    fun getCoarseLocationStatus(): Int
    fun hasWifiStatePermission(): Boolean
    fun hasWifiScanPermissions(): Boolean
    fun getFineLocationStatus(): Int
    /**
     * Unlike the other status queries, this one may return null.
     */
    fun getBackgroundLocationStatus(): Int?
    fun getReadPhoneStateStatus(): Int
    fun isCoarseLocationGranted(): Boolean?
    fun isFineLocationGranted(): Boolean?
    fun hasFineLocationPermission(): Boolean
    fun isReadPhoneStateGranted(): Boolean?
    fun isLocationGrantedOrUnknown(): Boolean
}
