/*
 * Drives Robolectric's connectivity shadow and checks what the network state provider reports. It
 * covers state per connection kind, mobile network type, connection type, the metered flag,
 * background restriction, whether Wi-Fi is enabled, and the DNS server list. All fields share the
 * Application's one ConnectivityManager and its shadow, so each change made through the shadow is
 * what the provider sees next. The metered flag and the DNS list read as null until
 * ACCESS_NETWORK_STATE is granted.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import app.config.NetworkConnectionState;
import app.locator.ServiceLocator;
import java.net.InetAddress;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
    private final ShadowConnectivityManager connectivity = shadowOf(connectivityManager);
    private final NetworkStateProvider provider = ServiceLocator.INSTANCE.networkStateProvider();

    /**
     * Replaces the active NetworkInfo with a connected, available one of the given type and
     * subtype 0.
     */
    private void activate(int type) {
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    @Test
    public void answersForACellularThenAWifiConnection() {
        // Robolectric starts on a connected EDGE mobile network
        assertEquals(NetworkConnectionState.CONNECTED, provider.getCellularState());
        assertEquals(NetworkConnectionState.DISCONNECTED, provider.getWifiState());
        assertEquals(TelephonyManager.NETWORK_TYPE_EDGE, provider.getMobileNetworkType());
        assertEquals(ConnectivityManager.TYPE_MOBILE, provider.getConnectionType());
        // Null rather than false, because the network-state permission has not been granted yet.
        assertNull(provider.isMetered());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertTrue(provider.isMetered());
        connectivity.setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        // The provider returns a nullable Integer, hence the boxed expected value.
        assertEquals(Integer.valueOf(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED), provider.getRestrictBackgroundStatus());

        activate(ConnectivityManager.TYPE_WIFI);
        assertEquals(NetworkConnectionState.DISCONNECTED, provider.getCellularState());
        assertEquals(NetworkConnectionState.CONNECTED, provider.getWifiState());
        assertTrue(provider.isCellularOrWifiConnected());
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        assertFalse(provider.isWifiEnabled());

        connectivity.setActiveNetworkInfo(null);
        // With no active network, both states are UNKNOWN rather than DISCONNECTED, and the
        // connection type is -1.
        assertEquals(NetworkConnectionState.UNKNOWN, provider.getCellularState());
        assertEquals(-1, provider.getConnectionType());
        assertFalse(provider.isCellularOrWifiConnected());
    }

    @Test
    public void dnsServersOfTheActiveKindAreMaskedAndLocalOnesDropped() throws Exception {
        activate(ConnectivityManager.TYPE_WIFI);
        Network wifi = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        connectivity.setNetworkCapabilities(wifi, capabilities);
        LinkProperties linkProperties = new LinkProperties();
        // One public IPv4 server, one private-range IPv4 server and one public IPv6 server.
        for (String dns : List.of("8.8.4.4", "192.168.1.1", "2001:4860:4860::8888")) {
            linkProperties.addDnsServer(InetAddress.getByName(dns));
        }
        connectivity.setLinkProperties(wifi, linkProperties);

        assertNull(provider.getAddresses());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // The IPv4 server keeps its first three octets with the last set to 0. The IPv6 server
        // keeps its first three groups followed by zeros. The private-range server is dropped.
        assertEquals(List.of("8.8.4.0", "2001:4860:4860:0::"), provider.getAddresses());
        // on a cellular connection only cellular networks with internet count: none here
        activate(ConnectivityManager.TYPE_MOBILE);
        // After the switch to mobile, the only network with capabilities set has Wi-Fi transport,
        // so no server qualifies.
        assertNull(provider.getAddresses());
    }
}
