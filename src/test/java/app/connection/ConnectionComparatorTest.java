/*
 * Robolectric tests of the connection-change rule and of the sampler built on it, both taken from
 * ServiceLocator. The shadows set the device's cell info and active network, and the test fires
 * the sampler's registered NetworkCallback by hand to drive it.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import app.config.DeviceConnection;
import app.locator.ServiceLocator;
import app.monitor.SampleSource;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import task.network.ConnectionChecker;

@RunWith(RobolectricTestRunner.class)
public class ConnectionComparatorTest {
    /**
     * Builds connections that differ only in type, subtype, roaming and access point, with every
     * other constructor argument fixed, so only those four can count as a change.
     */
    private static DeviceConnection connection(int type, Integer subtype, boolean roaming, String bssid) {
        return new DeviceConnection("id", type, subtype, true, null, null, null, bssid, roaming, null);
    }

    @Test
    public void aConnectionChangesWithItsTypeSubtypeRoamingOrAccessPoint() {
        ConnectionChecker checker = ServiceLocator.INSTANCE.connectionChecker();
        DeviceConnection wifi = connection(ConnectivityManager.TYPE_WIFI, null, false, "aa");
        // With no previous connection, any connection counts as changed.
        assertTrue(checker.hasConnectionChanged(null, wifi));
        assertFalse(checker.hasConnectionChanged(wifi, connection(ConnectivityManager.TYPE_WIFI, null, false, "aa")));
        // For Wi-Fi, a new access point alone ("aa" to "bb") is a change.
        assertTrue(checker.hasConnectionChanged(wifi, connection(ConnectivityManager.TYPE_WIFI, null, false, "bb")));
        DeviceConnection lte = connection(ConnectivityManager.TYPE_MOBILE, 13, false, null);
        // For mobile, a subtype change alone is a change, and so is a roaming flip alone on the
        // next line.
        assertTrue(checker.hasConnectionChanged(lte, connection(ConnectivityManager.TYPE_MOBILE, 20, false, null)));
        assertTrue(checker.hasConnectionChanged(lte, connection(ConnectivityManager.TYPE_MOBILE, 13, true, null)));
        // another type is compared on the main fields only
        DeviceConnection ethernet = connection(ConnectivityManager.TYPE_ETHERNET, null, false, "aa");
        assertFalse(checker.hasConnectionChanged(ethernet, connection(ConnectivityManager.TYPE_ETHERNET, null, false, "bb")));
    }

    /**
     * Replaces the device's cell info with one registered NR cell whose NCI is given; the
     * assertion that follows reads it back as the sample's cid.
     */
    private static void cell(long nci) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setAllCellInfo(List.of(
                CellInfoNrBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityNrBuilder.newBuilder().setNci(nci).build()).build()));
    }

    @Test
    public void theSamplerKeepsOneSamplePerChangedConnection() {
        ConnectivityManager connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager connectivity = shadowOf(connectivityManager);
        SampleSource samples = ServiceLocator.INSTANCE.sampleSource();
        List<DeviceConnection> told = new ArrayList<>();
        samples.addListener(told::add);
        cell(1L);
        samples.start();
        assertEquals(Long.valueOf(1L), samples.getLatest().getCellTower().getCid());

        // The sampler registered this callback when it started; the test takes the first one and
        // calls it directly.
        ConnectivityManager.NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();
        callback.onCapabilitiesChanged(connectivityManager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // A capabilities change with the same cell and network adds no sample, so the count stays
        // at 1.
        assertEquals(1, samples.getSamples().size());
        // the mobile connection moves to another cell tower, then to Wi-Fi
        cell(2L);
        callback.onCapabilitiesChanged(connectivityManager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        callback.onCapabilitiesChanged(connectivityManager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // The new cell adds sample 2 and the switch to Wi-Fi adds sample 3; the listener got all
        // three, including the one taken at start.
        assertEquals(3, samples.getSamples().size());
        assertEquals(3, told.size());
        // The first sample gets an end time once a later sample takes its place.
        assertNotNull(samples.getSamples().get(0).getEndTime());
        // The count is by type strings, and only the last sample is Wi-Fi.
        assertEquals(1, samples.count(List.of(String.valueOf(ConnectivityManager.TYPE_WIFI))));

        samples.release();
        // Releasing the sampler unregisters its network callback.
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }
}
