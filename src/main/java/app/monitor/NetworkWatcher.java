/*
 * Reports the device's network state and notifies listeners when it changes. It gives the
 * connection type and mobile network type, metered and restrict-background status, Wi-Fi
 * enablement, and the Wi-Fi and cellular states. It also lists addresses and says whether cellular
 * or Wi-Fi is connected. Listeners for lost networks and for capability changes are added and
 * removed in matching pairs.
 */
package app.monitor;

import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.List;

import app.config.NetworkConnectionState;

public interface NetworkWatcher {
    void addLostListener(LostListener onNetworkLost);

    void addCapabilitiesListener(CapabilitiesListener capabilitiesListener);

    void removeCapabilitiesListener(CapabilitiesListener capabilitiesListener);

    void removeLostListener(LostListener onNetworkLost);

    int getConnectionType();

    /**
     * This returns a boxed Integer, unlike getConnectionType and getMobileNetworkType, so check it for null before
     * unboxing.
     */
    Integer getRestrictBackgroundStatus();

    List<String> getAddresses();

    NetworkConnectionState getCellularState();

    int getMobileNetworkType();

    /**
     * Boxed like getRestrictBackgroundStatus, so a null result must be handled before it is
     * unboxed.
     */
    Boolean isMetered();

    boolean isWifiEnabled();

    boolean isCellularOrWifiConnected();

    NetworkConnectionState getWifiState();

    interface LostListener {
        void onLost(Network network);
    }

    /**
     * Receives the Android Network together with its NetworkCapabilities on each change.
     */
    interface CapabilitiesListener {
        void onCapabilitiesChanged(Network network,
                                   NetworkCapabilities networkCapabilities);
    }

    interface BooleanListener {
        void onChanged(boolean value);
    }
}
