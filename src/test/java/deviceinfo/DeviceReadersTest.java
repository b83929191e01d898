/*
 * Checks the device readers the locator provides. BatteryInfo reads the sticky battery broadcast
 * and the BatteryManager current property. DhcpData and WifiData read WifiManager and give null
 * until ACCESS_WIFI_STATE is granted. WifiData takes the scan facts from the scan result whose
 * BSSID matches the connected one.
 */
package deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import app.locator.ServiceLocator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.WifiScanResultBuilder;

@RunWith(RobolectricTestRunner.class)
public class DeviceReadersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryReadingsComeFromTheStickyBroadcastAndTheBatteryManager() {
        BatteryInfo battery = ServiceLocator.INSTANCE.batteryInfo();
        // Before any battery broadcast has been sent, the level reads as null.
        assertNull(battery.getLevel());
        // No EXTRA_SCALE is put, so the scale below reads as -1.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 251)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
        // The current comes from the BatteryManager property, not from the intent.
        shadowOf(app.getSystemService(BatteryManager.class)).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -350L);

        // Each reading is the matching intent extra, unchanged.
        assertEquals(Integer.valueOf(42), battery.getLevel());
        assertEquals(Integer.valueOf(-1), battery.getScale());
        assertEquals(Integer.valueOf(BatteryManager.BATTERY_STATUS_CHARGING), battery.getStatus());
        assertEquals(Integer.valueOf(BatteryManager.BATTERY_HEALTH_GOOD), battery.getHealth());
        assertEquals(Integer.valueOf(BatteryManager.BATTERY_PLUGGED_USB), battery.getPlugged());
        assertEquals(Integer.valueOf(251), battery.getTemperature());
        assertEquals(Integer.valueOf(4100), battery.getVoltage());
        assertEquals(Long.valueOf(-350L), battery.getCurrentNow());
    }

    @Test
    public void dhcpAndWifiReadingsNeedTheWifiStatePermission() {
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        DhcpInfo dhcp = new DhcpInfo();
        // The raw int is expected back as given.
        dhcp.ipAddress = 0x0101a8c0;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setRssi(-60);
        shadowOf(wifiManager).setConnectionInfo(info);
        // Two scan results; only the second has the connected BSSID, so its frequency and
        // capabilities are the ones expected.
        shadowOf(wifiManager).setScanResults(List.of(
                new WifiScanResultBuilder().setBssid("11:22:33:44:55:66").setFrequency(2412).build(),
                new WifiScanResultBuilder().setBssid("aa:bb:cc:dd:ee:ff").setFrequency(5180).setCapabilities("[ESS]").build()));
        DhcpData dhcpReader = ServiceLocator.INSTANCE.dhcpInfo();
        WifiData wifi = ServiceLocator.INSTANCE.wifiData();
        // The state is fully set up, yet without the permission both readers give null.
        assertNull(dhcpReader.getIpAddress());
        assertNull(wifi.getSsid());

        // The permission is granted after the readers were made, and the next reads succeed, so
        // the permission is checked on each read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertEquals(Integer.valueOf(0x0101a8c0), dhcpReader.getIpAddress());
        // dns1 was never set on the DhcpInfo, so its default 0 comes back.
        assertEquals(Integer.valueOf(0), dhcpReader.getDns1());
        // the SSID loses its quotes; scan facts come from the entry of the connected BSSID
        assertEquals("home", wifi.getSsid());
        assertEquals(Integer.valueOf(-60), wifi.getRssi());
        assertEquals(Integer.valueOf(5180), wifi.getScanFrequency());
        assertEquals("[ESS]", wifi.getCapabilities());
        // an ordinary (not Passpoint) network has neither name
        assertNull(wifi.getVenueName());
        assertNull(wifi.getOperatorFriendlyName());
        // With no matching scan entry left, the scan frequency is null again.
        shadowOf(wifiManager).setScanResults(List.of());
        assertNull(wifi.getScanFrequency());
    }
}
