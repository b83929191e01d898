/*
 * Declares the readable Wi-Fi facts of the current connection, plus Wi-Fi enablement and a SIM
 * operator name. Every return type is boxed, which lets an implementation answer null when a value
 * cannot be read.
 */
package deviceinfo;

/**
 * Reader for Wi-Fi facts: frequencies, SSID/BSSID, supplicant state and link/signal quality.
 */
public interface WifiData {

    Integer getScanFrequency();

    String getConnectionInfoText();

    Integer getChannelWidth();

    String getCapabilities();

    Integer getTxLinkSpeed();

    Integer getSubscriptionId();

    Integer getWifiStandard();

    Integer getCenterFreq1();

    Integer getRxLinkSpeed();

    String getVenueName();

    Integer getSignalLevel();

    String getBssid();

    Integer getCenterFreq0();

    String getSupplicantState();

    String getSsid();

    String getSimOperatorName();

    Integer getFrequency();

    Integer getSecurityType();

    Integer getRssi();

    Boolean isWifiEnabled();

    Boolean isPasspointNetwork();

    Boolean isHiddenSsid();

    Long getTimestampAge();

    Integer getIpAddress();

    String getOperatorFriendlyName();

    Integer getLinkSpeed();

    Boolean is80211mcResponder();
}
