package app.monitor;

import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.List;

import app.config.NetworkConnectionState;

/**
 * Watches the current network. Listeners for lost networks and for capability changes are added
 * and removed separately.
 */
public interface NetworkWatcher {
    void addLostListener(LostListener onNetworkLost);

    void addCapabilitiesListener(CapabilitiesListener capabilitiesListener);

    void removeCapabilitiesListener(CapabilitiesListener capabilitiesListener);

    void removeLostListener(LostListener onNetworkLost);

    int getTransport();

    /**
     * This returns a boxed Integer, unlike getTransport and getType, so check it for null before
     * unboxing.
     */
    Integer getSignal();

    List<String> getAddresses();

    NetworkConnectionState getInfo();

    int getType();

    /**
     * This returns a boxed Boolean, so check it for null before unboxing.
     */
    Boolean isMetered();

    boolean isConnected();

    boolean isValidated();

    NetworkConnectionState getDetails();

    interface LostListener {
        void onLost(Network network);
    }

    interface CapabilitiesListener {
        void onCapabilitiesChanged(Network network,
                                   NetworkCapabilities networkCapabilities);
    }

    interface BooleanListener {
        void onChanged(boolean value);
    }
}
