/*
 * Declares Wi-Fi capability queries: mostly yes-or-no support flags, plus a few values such as a
 * maximum channel count, a maximum signal level and a country code. All results are boxed types,
 * so an implementation may return null where a capability cannot be determined.
 */
package deviceinfo;

/**
 * Reader for Wi-Fi feature support flags.
 */
public interface WifiFeatures {
    Boolean isWpa3Supported();

    Boolean isP2pSupported();

    Boolean isWifiAwareSupported();

    Boolean isTdlsSupported();

    Boolean isOweSupported();

    Boolean isEnhancedOpenSupported();

    Boolean isVhtSupported();

    Boolean isHeSupported();

    Boolean isPasspointCapable();

    Boolean isHotspotSupported();

    Boolean isStaApSupported();

    Boolean isDualBandSupported();

    Boolean isAutoJoinSupported();

    Boolean isDeviceMobilityAware();

    Boolean isRoamingSupported();

    Boolean isMulticastSupported();

    Boolean isLowLatencySupported();

    Boolean isScanAlwaysAvailable();

    Boolean isSoftApSupported();

    Boolean isMacRandomizationSupported();

    Integer getMaxChannelCount();

    String getCountryCode();

    Boolean isTrafficStatsSupported();

    Boolean isCarrierOffloadSupported();

    Boolean isPowerSaveSupported();

    Boolean isBssidChangeSupported();

    Boolean isScanRssiSupported();

    Boolean isNanSupported();

    Boolean isTwtSupported();

    Boolean isOpportunisticSupported();

    Integer getMaxSignalLevel();

    Boolean isDppSupported();

    Boolean isWapiSupported();

    Boolean isFilsSupported();
}
