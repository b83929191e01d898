/*
 * Answers each WifiFeatures question from one of two sources: PackageManager.hasSystemFeature for
 * hardware features, or a WifiManager method gated on the API level that brought it. hasFeature
 * and atLeast turn a missing manager into null, so callers get null rather than false when nothing
 * could be read. Several answers reuse others, and many return null outright because no source is
 * read for them.
 */
package deviceinfo;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * Default {@link WifiFeatures} backed by {@link WifiManager} and the system features in
 * {@link PackageManager}. A flag the platform does not expose at this API level is null.
 */
@SuppressLint("NewApi")
public class WifiFeaturesReader implements WifiFeatures {
    /**
     * Either manager may be null; every getter copes with that.
     */
    public final WifiManager wifiManager;
    public final PackageManager packageManager;

    public WifiFeaturesReader(WifiManager wifiManager, PackageManager packageManager) {
        this.wifiManager = wifiManager;
        this.packageManager = packageManager;
    }

    /**
     * Boxed so that a null manager gives null, not false.
     */
    private Boolean hasFeature(String feature) {
        return packageManager != null ? packageManager.hasSystemFeature(feature) : null;
    }

    /**
     * Both the manager and the API level must pass, e.g. on API 28 isWpa3Supported gives null,
     * while on 29 with a manager it asks WifiManager.
     */
    private boolean atLeast(int sdk) {
        return wifiManager != null && Build.VERSION.SDK_INT >= sdk;
    }

    @Override
    public Boolean isWpa3Supported() {
        // WPA3 here means SAE, WPA3's personal mode.
        return atLeast(29) ? wifiManager.isWpa3SaeSupported() : null;
    }

    @Override
    public Boolean isP2pSupported() {
        return hasFeature(PackageManager.FEATURE_WIFI_DIRECT);
    }

    @Override
    public Boolean isWifiAwareSupported() {
        return hasFeature(PackageManager.FEATURE_WIFI_AWARE);
    }

    @Override
    public Boolean isTdlsSupported() {
        return atLeast(21) ? wifiManager.isTdlsSupported() : null;
    }

    @Override
    public Boolean isOweSupported() {
        return atLeast(29) ? wifiManager.isEnhancedOpenSupported() : null;
    }

    @Override
    public Boolean isEnhancedOpenSupported() {
        // Same answer as isOweSupported, since OWE is the protocol behind Wi-Fi Enhanced Open.
        return isOweSupported();
    }

    @Override
    public Boolean isVhtSupported() {
        // VHT is 802.11ac; the HE check below uses 802.11ax.
        return atLeast(30) ? wifiManager.isWifiStandardSupported(ScanResult.WIFI_STANDARD_11AC) : null;
    }

    @Override
    public Boolean isHeSupported() {
        return atLeast(30) ? wifiManager.isWifiStandardSupported(ScanResult.WIFI_STANDARD_11AX) : null;
    }

    @Override
    public Boolean isPasspointCapable() {
        return hasFeature(PackageManager.FEATURE_WIFI_PASSPOINT);
    }

    @Override
    public Boolean isHotspotSupported() {
        return null;
    }

    @Override
    public Boolean isStaApSupported() {
        return atLeast(30) ? wifiManager.isStaApConcurrencySupported() : null;
    }

    @Override
    public Boolean isDualBandSupported() {
        // Dual band is read as 5 GHz support.
        return atLeast(21) ? wifiManager.is5GHzBandSupported() : null;
    }

    @Override
    public Boolean isAutoJoinSupported() {
        return null;
    }

    @Override
    public Boolean isDeviceMobilityAware() {
        return null;
    }

    @Override
    public Boolean isRoamingSupported() {
        return null;
    }

    @Override
    public Boolean isMulticastSupported() {
        return null;
    }

    @Override
    public Boolean isLowLatencySupported() {
        return null;
    }

    @Override
    public Boolean isScanAlwaysAvailable() {
        // Whether scans may run while Wi-Fi is off, available from API 18.
        return atLeast(18) ? wifiManager.isScanAlwaysAvailable() : null;
    }

    @Override
    public Boolean isSoftApSupported() {
        return null;
    }

    @Override
    public Boolean isMacRandomizationSupported() {
        return null;
    }

    @Override
    public Integer getMaxChannelCount() {
        return null;
    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public Boolean isTrafficStatsSupported() {
        return null;
    }

    @Override
    public Boolean isCarrierOffloadSupported() {
        return null;
    }

    @Override
    public Boolean isPowerSaveSupported() {
        return null;
    }

    @Override
    public Boolean isBssidChangeSupported() {
        return null;
    }

    @Override
    public Boolean isScanRssiSupported() {
        return null;
    }

    @Override
    public Boolean isNanSupported() {
        // Wi-Fi Aware is the NAN protocol, so this shares the FEATURE_WIFI_AWARE check.
        return isWifiAwareSupported();
    }

    @Override
    public Boolean isTwtSupported() {
        return null;
    }

    @Override
    public Boolean isOpportunisticSupported() {
        return null;
    }

    @Override
    public Integer getMaxSignalLevel() {
        // The highest level WifiManager's signal scale gives on this device.
        return atLeast(30) ? wifiManager.getMaxSignalLevel() : null;
    }

    @Override
    public Boolean isDppSupported() {
        // Easy Connect is the platform's name for DPP.
        return atLeast(29) ? wifiManager.isEasyConnectSupported() : null;
    }

    @Override
    public Boolean isWapiSupported() {
        return atLeast(30) ? wifiManager.isWapiSupported() : null;
    }

    @Override
    public Boolean isFilsSupported() {
        return null;
    }
}
