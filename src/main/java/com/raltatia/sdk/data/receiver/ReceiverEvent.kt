/*
 * Each entry's vararg actions form its actions array in declaration order; an entry such as
 * POWER_STATE pairs a state with its opposite, connected and disconnected, under one name.
 */
package com.raltatia.sdk.data.receiver

import android.content.Intent
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

/**
 * The broadcasts the SDK's triggers listen to, each with the actions it receives.
 */
enum class ReceiverEvent(vararg val actions: String) {
    BATTERY_STATE(Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY),
    CALL_STATE(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
    DEVICE_SHUTDOWN(Intent.ACTION_SHUTDOWN),
    POWER_STATE(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED),
    SCREEN_STATE(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF),
    /**
     * RADIO_STATE hears only Wi-Fi enabled-state changes, not mobile radio ones.
     */
    RADIO_STATE(WifiManager.WIFI_STATE_CHANGED_ACTION),
    WIFI_SCAN(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
}
