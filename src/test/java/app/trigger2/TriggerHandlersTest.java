/*
 * Builds one fixed device state with Robolectric shadows: a sticky battery broadcast, an app
 * standby bucket, an audio mode, a data network type and a cell list. It then asks the locator's
 * trigger handler factory, event by event, whether each condition holds now. Each handler also has
 * to report its own event as its result. A second round changes only the battery and Wi-Fi and
 * rechecks just the events those changes flip.
 */
package app.trigger2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import app.locator.ServiceLocator;
import app.trigger.TriggerHandler;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import tasks.Task;

@RunWith(RobolectricTestRunner.class)
public class TriggerHandlersTest {
    /**
     * Robolectric's application, shared by the broadcast and every system service set up below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One plain task, passed to every handler's shouldTrigger.
     */
    private final Task task = new Task(1L, "t");

    /**
     * Makes a fresh handler for each event and checks two things: the expected yes or no, and that
     * createTriggerResult gives back the same event. The event name is the assertion message, so a
     * failure points at its entry, and the LinkedHashMap keeps the checks in the order written.
     */
    private void assertConditions(Map<TriggerEvent, Boolean> expected) {
        TriggerHandlerFactory factory = ServiceLocator.INSTANCE.triggerHandlerFactory();
        for (Map.Entry<TriggerEvent, Boolean> entry : expected.entrySet()) {
            TriggerHandler handler = factory.createTriggerHandler(entry.getKey());
            assertEquals(entry.getKey().name(), entry.getValue(), handler.shouldTrigger(task));
            assertEquals(entry.getKey(), handler.createTriggerResult());
        }
    }

    /**
     * The scale is fixed at 100, so the level reads as a percent. The intent is sticky, so it
     * stays as the current battery state after the send rather than being delivered once.
     */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    @Test
    public void eachConditionIsAnsweredFromTheDeviceStateNow() {
        // Level 15 with status FULL: the expectations below count this as low battery and as power
        // connected.
        battery(15, BatteryManager.BATTERY_STATUS_FULL);
        shadowOf(app.getSystemService(UsageStatsManager.class)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_FREQUENT);
        // The communication mode is expected to count as a VoIP call and as a call in general, but
        // not as a telephony call.
        app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_COMMUNICATION);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // An LTE data type: FOUR_G_CONNECTED and CELLULAR_CONNECTED hold, while FIVE_G_CONNECTED
        // does not.
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // One LTE cell and one NR cell with an NR-ARFCN set, so LTE_CELL and NR_CELL are both
        // expected true and GSM_CELL false.
        shadowOf(telephony).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().build(), CellInfoNrBuilder.newBuilder()
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setNrarfcn(630000).build()).build()));

        // Insertion order decides the order of the checks in assertConditions.
        Map<TriggerEvent, Boolean> expected = new LinkedHashMap<>();
        expected.put(TriggerEvent.BATTERY_LOW, true);
        expected.put(TriggerEvent.BATTERY_OK, false);
        expected.put(TriggerEvent.POWER_CONNECTED, true);
        expected.put(TriggerEvent.POWER_DISCONNECTED, false);
        expected.put(TriggerEvent.APP_BUCKET_RARE, true);
        expected.put(TriggerEvent.APP_BUCKET_WORKING_SET, false);
        expected.put(TriggerEvent.AUDIO_ON_VOIP_CALL, true);
        expected.put(TriggerEvent.AUDIO_ON_CALL, true);
        expected.put(TriggerEvent.AUDIO_ON_TELEPHONY_CALL, false);
        expected.put(TriggerEvent.AUDIO_NOT_ON_TELEPHONY_CALL, true);
        expected.put(TriggerEvent.LTE_CELL, true);
        expected.put(TriggerEvent.NR_CELL, true);
        expected.put(TriggerEvent.GSM_CELL, false);
        expected.put(TriggerEvent.FOUR_G_CONNECTED, true);
        expected.put(TriggerEvent.FIVE_G_CONNECTED, false);
        expected.put(TriggerEvent.FIVE_G_STANDALONE_DISCONNECTED, true);
        expected.put(TriggerEvent.CELLULAR_CONNECTED, true);
        expected.put(TriggerEvent.CELLULAR_DISCONNECTED, false);
        expected.put(TriggerEvent.WIFI_ON, true);
        expected.put(TriggerEvent.NOT_ON_CALL, true);
        expected.put(TriggerEvent.SCREEN_ON, true);
        expected.put(TriggerEvent.APP_FOREGROUND, false);
        expected.put(TriggerEvent.APP_BACKGROUND, true);
        expected.put(TriggerEvent.CONNECTION_CHANGED, true);
        expected.put(TriggerEvent.WIFI_SCAN_AVAILABLE, true);
        assertConditions(expected);

        // the OK threshold is strictly above 15 percent; Wi-Fi off flips the on/off pair
        battery(16, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Only the four entries put below are rechecked after these two changes.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        expected.clear();
        expected.put(TriggerEvent.BATTERY_OK, true);
        expected.put(TriggerEvent.POWER_DISCONNECTED, true);
        expected.put(TriggerEvent.WIFI_ON, false);
        expected.put(TriggerEvent.WIFI_OFF, true);
        assertConditions(expected);
    }
}
