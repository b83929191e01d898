/*
 * Answers Wi-Fi queries from two sources. The first is the current connection's WifiInfo, which
 * getConnectionInfo fetches behind a Wi-Fi state permission check. The second is the entry in the
 * last scan results whose BSSID equals the connected one, which findCurrentScanResult finds.
 * Because the scan lookup gets its BSSID through getBssid, scan-based getters also return null
 * when permission is missing or no BSSID is reported. Nothing is cached: each getter re-queries
 * the system, and most also return null on platform releases older than the API level their field
 * needs. getSimOperatorName chains getSubscriptionId into the telephony service.
 */
package deviceinfo;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import device.DeviceSdk;
import permissions.PermissionChecker;

/**
 * Default {@link WifiData} implementation backed by {@link WifiManager} and {@link TelephonyManager}.
 *
 * @param wifiManager main source of Wi-Fi state and last scan results.
 * @param permissions permission checker gating the reads.
 * @param sdkInfo SDK helper.
 * @param telephonyManager telephony service for SIM-related subscription reads.
 */
public class WifiDataReader implements WifiData {
    public final WifiManager wifiManager;
    public final PermissionChecker permissions;
    public final DeviceSdk sdkInfo;
    /**
     * Only getSimOperatorName uses it, as the base from which a subscription-scoped instance is
     * created.
     */
    public final TelephonyManager telephonyManager;
    
    public WifiDataReader(WifiManager wifiManager, PermissionChecker permissions, DeviceSdk sdkInfo, TelephonyManager telephonyManager) {
        this.wifiManager = wifiManager;
        this.permissions = permissions;
        this.sdkInfo = sdkInfo;
        this.telephonyManager = telephonyManager;
    }
    @Override
    public Integer getScanFrequency() {
        ScanResult scanResult = findCurrentScanResult();
        return scanResult != null && Build.VERSION.SDK_INT >= 23 ? scanResult.frequency : null;
    }

    // Finds the scan result of the connected access point by its BSSID.
    @SuppressLint("MissingPermission") 
    public final ScanResult findCurrentScanResult() {
        // A SecurityException from the scan or connection read becomes null, the same result as
        // having no manager or no matching entry.
        try {
            List<ScanResult> scanResults = wifiManager != null ? wifiManager.getScanResults() : null;
            String bssid = getBssid();
            if (scanResults != null) {
                for (ScanResult result : scanResults) {
                    // The first entry with an equal BSSID wins; when getBssid returned null,
                    // equals never matches and the method returns null.
                    if (result.BSSID.equals(bssid)) {
                        return result;
                    }
                }
                return null;
            }
            return null;
        } catch (SecurityException ignored) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public final WifiInfo getConnectionInfo() {
        if (permissions.hasWifiStatePermission() && wifiManager != null) {
            return wifiManager.getConnectionInfo();
        }
        return null;
    }
    @Override
    public String getConnectionInfoText() {
        WifiInfo wifiInfo = getConnectionInfo();
        // The whole WifiInfo is rendered through its own toString, so the text format is whatever
        // the platform produces.
        return wifiInfo != null ? wifiInfo.toString() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Integer getChannelWidth() {
        ScanResult scanResult = findCurrentScanResult();
        return scanResult != null && Build.VERSION.SDK_INT >= 23 ? scanResult.channelWidth : null;
    }

    @Override
    public String getCapabilities() {
        ScanResult scanResult = findCurrentScanResult();
        return scanResult != null ? scanResult.capabilities : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Integer getTxLinkSpeed() {
        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        // Release 29 and newer report the transmit rate; older releases fall back to the general
        // link speed, so on release 28 this equals getLinkSpeed.
        return Build.VERSION.SDK_INT >= 29 ? wifiInfo.getTxLinkSpeedMbps() : wifiInfo.getLinkSpeed();
    }

    @SuppressLint("NewApi")
    @Override
    public Integer getSubscriptionId() {
        WifiInfo wifiInfo = getConnectionInfo();
        // Earlier releases give null here, which makes getSimOperatorName stop before consulting
        // telephony.
        return wifiInfo != null && Build.VERSION.SDK_INT >= 31 ? wifiInfo.getSubscriptionId() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Integer getWifiStandard() {
        WifiInfo wifiInfo = getConnectionInfo();
        return wifiInfo != null && Build.VERSION.SDK_INT >= 30 ? wifiInfo.getWifiStandard() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Integer getCenterFreq1() {
        ScanResult scanResult = findCurrentScanResult();
        return scanResult != null && Build.VERSION.SDK_INT >= 23 ? scanResult.centerFreq1 : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Integer getRxLinkSpeed() {
        WifiInfo wifiInfo = getConnectionInfo();
        return wifiInfo != null && Build.VERSION.SDK_INT >= 29 ? wifiInfo.getRxLinkSpeedMbps() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public String getVenueName() {
        ScanResult scanResult = findCurrentScanResult();
        // Objects.toString with a null default turns the CharSequence into a String while keeping
        // a missing venue as null rather than the text "null".
        return scanResult != null && Build.VERSION.SDK_INT >= 23 ? Objects.toString(scanResult.venueName, null) : null;
    }

    @Override
    public Integer getSignalLevel() {
        WifiInfo wifiInfo = getConnectionInfo();
        // RSSI is mapped onto five levels, so the result ranges from 0 to 4.
        return wifiInfo != null ? WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5) : null;
    }

    @Override
    public String getBssid() {
        WifiInfo wifiInfo = getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getBSSID() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Integer getCenterFreq0() {
        ScanResult scanResult = findCurrentScanResult();
        return scanResult != null && Build.VERSION.SDK_INT >= 23 ? scanResult.centerFreq0 : null;
    }

    @Override
    public String getSupplicantState() {
        WifiInfo wifiInfo = getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getSupplicantState().toString() : null;
    }

    @Override
    public String getSsid() {
        WifiInfo wifiInfo = getConnectionInfo();
        String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
        // Strips one pair of surrounding double quotes, so a quoted Home becomes Home, while an
        // unquoted name, an empty string or null is returned unchanged.
        if (ssid == null || ssid.length() == 0 || ssid.charAt(0) != '"' || ssid.charAt(ssid.length() - 1) != '"') {
            return ssid;
        }
        return ssid.substring(1, ssid.length() - 1);
    }

    @SuppressLint("NewApi")
    @Override
    public String getSimOperatorName() {
        if (Build.VERSION.SDK_INT >= 31 && permissions.hasWifiStatePermission()) {
            Integer subscriptionId = getSubscriptionId();
            // INVALID_SUBSCRIPTION_ID means the connection carries no subscription, so no operator
            // is looked up.
            if (subscriptionId != null && subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                TelephonyManager telephonyManager = this.telephonyManager.createForSubscriptionId(subscriptionId);
                    // Only a SIM in the ready state is asked for its operator name, and an empty
                    // name is reported as null.
                    if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        String operatorName = telephonyManager.getSimOperatorName();
                        return operatorName.equals("") ? null : operatorName;
                    }
                return null;
            }
            return null;
        }
        return null;
    }
    @SuppressLint("NewApi")
    @Override
    public Integer getFrequency() {
        WifiInfo wifiInfo = getConnectionInfo();
        return wifiInfo != null && Build.VERSION.SDK_INT >= 21 ? wifiInfo.getFrequency() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Integer getSecurityType() {
        // The release check comes before the connection read, so older releases skip the
        // permission check and the system call entirely.
        if (Build.VERSION.SDK_INT >= 31) {
            WifiInfo wifiInfo = getConnectionInfo();
            return wifiInfo != null ? wifiInfo.getCurrentSecurityType() : null;
        }
        return null;
    }
    @Override
    public Integer getRssi() {
        WifiInfo wifiInfo = getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getRssi() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Boolean isWifiEnabled() {
        // Null rather than false when permission or manager is missing, so callers can tell
        // unknown from disabled.
        return permissions.hasWifiStatePermission() && wifiManager != null ? wifiManager.isWifiEnabled() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Boolean isPasspointNetwork() {
        ScanResult scanResult = findCurrentScanResult();
        return scanResult != null && Build.VERSION.SDK_INT >= 23 ? scanResult.isPasspointNetwork() : null;
    }

    @Override
    public Boolean isHiddenSsid() {
        WifiInfo wifiInfo = getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getHiddenSSID() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Long getTimestampAge() {
        ScanResult scanResult = findCurrentScanResult();
        // Gives the age in microseconds. Time since boot is converted from nanoseconds to
        // microseconds, and the scan timestamp, also in microseconds since boot, is subtracted.
        // For example, 5,000,000,000 ns now and a 4,200,000 µs timestamp give 800,000.
        return scanResult != null && Build.VERSION.SDK_INT >= 17 ? TimeUnit.MICROSECONDS.convert(SystemClock.elapsedRealtimeNanos(), TimeUnit.NANOSECONDS) - scanResult.timestamp : null;
    }

    @Override
    public Integer getIpAddress() {
        WifiInfo wifiInfo = getConnectionInfo();
        // Returned as the raw int WifiInfo holds, without conversion to a dotted address.
        return wifiInfo != null ? wifiInfo.getIpAddress() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public String getOperatorFriendlyName() {
        ScanResult scanResult = findCurrentScanResult();
        return scanResult != null && Build.VERSION.SDK_INT >= 23 ? Objects.toString(scanResult.operatorFriendlyName, null) : null;
    }

    @Override
    public Integer getLinkSpeed() {
        WifiInfo wifiInfo = getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getLinkSpeed() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Boolean is80211mcResponder() {
        ScanResult scanResult = findCurrentScanResult();
        return scanResult != null && Build.VERSION.SDK_INT >= 23 ? scanResult.is80211mcResponder() : null;
    }
}
