package monitor

import android.telephony.TelephonyManager
import device.DeviceInfo
import device.DeviceSdk
import permissions.PermissionChecker
import r8.NetworkTrafficMonitor
import telephony.PhoneStateHelper
import telephony.TelephonyHelper

/**
 * The service-state monitor that TaskDispatcher.createMonitor builds for a test; it watches
 * [telephonyManager] while [updatesEnabled]. The telephony helpers come with it and are not read.
 */
class TelephonyTrafficMonitor(
    telephonyManager: TelephonyManager,
    updatesEnabled: Boolean,
    tag: String,
    telephonyHelper: TelephonyHelper,
    deviceSdk: DeviceSdk,
    phoneStateHelper: PhoneStateHelper,
    deviceApi: DeviceSdk,
    permissionChecker: PermissionChecker,
    deviceInfo: DeviceInfo
) : NetworkTrafficMonitor(telephonyManager, updatesEnabled)
