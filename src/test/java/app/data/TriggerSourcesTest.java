/*
 * Checks that trigger data sources call their listener only when the state they watch changes.
 * heard builds a handler for an event and has the registry schedule it, which registers the
 * source's receiver or callback. It then sets a listener that bumps one shared counter. The
 * counter is never reset within a test, so each assertion counts every notice from every source
 * heard so far. send broadcasts an intent and idles the main looper, so receivers have run before
 * the next assertion.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import app.locator.ServiceLocator;
import app.trigger.TriggerHandler;
import app.trigger2.EventTrigger;
import app.trigger2.TriggerEvent;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import tasks.Task;

@RunWith(RobolectricTestRunner.class)
public class TriggerSourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every source heard in a test; the expected counts are cumulative.
     */
    private final AtomicInteger told = new AtomicInteger();

    /** The source of the event's handler, scheduled by the registry (so its receiver is registered), heard here. */
    private EventTrigger heard(TriggerEvent event) {
        TriggerHandler handler = ServiceLocator.INSTANCE.triggerHandlerFactory().createTriggerHandler(event);
        ServiceLocator.INSTANCE.triggerRegistry().scheduleTriggers(List.of(handler));
        EventTrigger source = handler.getTriggerDataSource();
        source.setListener(trigger -> told.incrementAndGet());
        return source;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so it must be idled before the counter is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastSourcesTellOnlyOfAChange() {
        heard(TriggerEvent.SCREEN_OFF);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // A second SCREEN_OFF is no change, so the count stays at 1.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(1, told.get());
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(2, told.get());

        TelephonyCallTrigger call = (TelephonyCallTrigger) heard(TriggerEvent.ON_CALL);
        Intent offHook = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK);
        send(offHook);
        // OFFHOOK twice gives one notice, taking the count from 2 to 3, and the source records the
        // call state.
        send(offHook);
        assertEquals(3, told.get());
        assertEquals(TelephonyManager.EXTRA_STATE_OFFHOOK, call.getCallState());
    }

    @Test
    public void wifiOnOffIsToldOnceTheStateHasSettled() {
        heard(TriggerEvent.WIFI_OFF);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // The source has seen the Wi-Fi change but has not notified yet.
        assertEquals(0, told.get());
        // Three seconds of looper time are enough for the settled state to be reported once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, told.get());
        // The state is unchanged, so no further notice follows even after waiting again.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, told.get());
    }

    @Test
    public void cellAndNetworkSourcesTellOnlyOfAChange() {
        heard(TriggerEvent.LTE_CELL);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().build()));
        // The same LTE cell list set twice gives one notice; switching to an NR cell gives the
        // second.
        shadowOf(telephony).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().build()));
        assertEquals(1, told.get());
        shadowOf(telephony).setAllCellInfo(List.of(CellInfoNrBuilder.newBuilder().build()));
        assertEquals(2, told.get());

        NetworkConnectedTrigger network = (NetworkConnectedTrigger) heard(TriggerEvent.NETWORK_CONNECTED);
        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
        // Takes the first network callback the shadow holds and calls it directly.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivityManager).getNetworkCallbacks().iterator().next();
        android.net.Network mobile = connectivityManager.getActiveNetwork();
        // Cleared before onLost so the source finds no active network when it checks.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        callback.onLost(mobile);
        callback.onLost(mobile);
        // The first loss is a change; the repeated one is not.
        assertEquals(3, told.get());
        // connected one step after the drop, disconnected only once both states are
        Task task = new Task(1L, "t");
        TriggerHandler connected = ServiceLocator.INSTANCE.triggerHandlerFactory().createTriggerHandler(TriggerEvent.NETWORK_CONNECTED);
        TriggerHandler disconnected = ServiceLocator.INSTANCE.triggerHandlerFactory().createTriggerHandler(TriggerEvent.NETWORK_DISCONNECTED);
        assertTrue(connected.shouldTrigger(task));
        assertFalse(disconnected.shouldTrigger(task));
    }

    @Test
    public void aLocationSettingsListenerHearsWhileItIsSet() {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Location is on before the source is heard, so its starting state is enabled.
        shadowOf(locationManager).setLocationEnabled(true);
        LocationSettingsTrigger trigger = (LocationSettingsTrigger) heard(TriggerEvent.LOCATION_ENABLED_MANDATORY);
        shadowOf(locationManager).setLocationEnabled(false);
        send(new Intent(LocationManager.MODE_CHANGED_ACTION));
        assertEquals(1, told.get());

        // With the listener cleared, the source keeps running but nobody is told, so the count
        // stays at 1.
        trigger.setListener(null);
        shadowOf(locationManager).setLocationEnabled(true);
        send(new Intent(LocationManager.MODE_CHANGED_ACTION));
        assertEquals(1, told.get());
    }
}
