/*
 * Runs the SDK's location tracking end to end under Robolectric. setUp installs zeroed update
 * settings. startSdk grants location permission, optionally installs a Play services package,
 * starts the SDK and drains its looper and the main looper. fix builds a network-provider Location
 * and delivers it through ShadowLocationManager. The tests cover the legacy and fused clients,
 * rounding and saving of fixes, dropping mock fixes, stopping on a fix outside the region,
 * removing updates on stop, restoring a saved location, and the static helpers.
 */
package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import app.config.DeviceLocation;
import app.errors.ObjectHolder;
import app.locator.ServiceLocator;
import gms.PlayServicesVersion;
import task.network.LocationRequestState;
import task.network.UpdateCallback;

@RunWith(RobolectricTestRunner.class)
public class TUGooglePlayLocationServicesTest {
    /**
     * Set again in setUp before each test.
     */
    private Application app;
    /**
     * The shadow used to feed fixes and to see which update listeners are registered.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // A fresh configuration is installed before any start. It has zero minimum time and
        // distance, because the tests send fixes only milliseconds and metres apart.
        TNAT_INTERNAL_Globals.Configuration configuration = new TNAT_INTERNAL_Globals.Configuration();
        configuration.minTimeUpdateBackground = 0;
        configuration.minTimeUpdateForeground = 0;
        configuration.minDistanceUpdateBackground = 0;
        TNAT_INTERNAL_Globals.setConfiguration(configuration);
    }

    /** The SDK's location start as the app's start runs it, with permission and a Play services version. */
    private void startSdk(int playServicesVersion) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A version of zero or less installs no Play services package. The test with -1 then reads
        // -1 as the version and runs through the legacy client.
        if (playServicesVersion > 0) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            gms.applicationInfo = new ApplicationInfo();
            gms.applicationInfo.packageName = gms.packageName;
            gms.setLongVersionCode(playServicesVersion);
            shadowOf(app.getPackageManager()).installPackage(gms);
        }
        TNAT_SDK_Helper.start(app);
        // Drains the work the start posts, so the client is connected and listening before the
        // first fix.
        idle();
    }

    /**
     * Drains the SDK looper, then the main looper, then the SDK looper again. Work posted from
     * either looper onto the other is run, where a single pass could leave a callback queued.
     */
    private void idle() {
        shadowOf(TNAT_SDK_HandlerThread.getMainSDKLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(TNAT_SDK_HandlerThread.getMainSDKLooper()).idle();
    }

    /**
     * Every fix has the same altitude 120, speed 3, bearing 90, horizontal accuracy 10 and
     * vertical accuracy 4. Its times are the current clocks, so its age reads as at most one
     * second.
     */
    private void fix(double latitude, double longitude, boolean mock) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(120);
        location.setSpeed(3f);
        location.setBearing(90f);
        location.setAccuracy(10f);
        location.setVerticalAccuracyMeters(4f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The mock flag is what mockFixAndRealFixesNearItAreDropped varies.
        location.setMock(mock);
        locationManager.simulateLocation(location);
        idle();
    }

    /**
     * Counts only broadcasts with the SDK's location-changed action among all the broadcasts the
     * application has sent.
     */
    private int locationBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (TUSDKCallbacks.getLocationChangedAction().equals(intent.getAction())) count++;
        }
        return count;
    }

    /**
     * Shared checks for both client paths. Precision 3 rounds 51.50755 to 51.508 and -0.12767 to
     * -0.128. That moves the fix about 50 m in latitude (0.00045 degrees) and about 23 m in
     * longitude (0.00033 degrees at this latitude), roughly 55 m in all, which explains the 40 to
     * 70 m window below.
     */
    private void fixesArrive() throws Exception {
        TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision = 3;
        // the tasks' location repository hears of the fixes the tracker announces
        List<DeviceLocation> heard = new ArrayList<>();
        // Collects every DeviceLocation the connection monitor passes to its listeners, so the
        // last one can be compared with the rounded fix.
        ServiceLocator.INSTANCE.connectionMonitor().addStateListener(heard::add);
        fix(51.50745, -0.12777, false);
        fix(51.50755, -0.12767, false);
        // One more main-looper pass for work the listeners post.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(51.508, TUGooglePlayLocationServices.getLastKnownLatitude(), 1e-9);
        assertEquals(-0.128, TUGooglePlayLocationServices.getLastKnownLongitude(), 1e-9);
        assertEquals(120, TUGooglePlayLocationServices.getLastKnownAltitude(), 1e-9);
        // Speed and bearing as "[speed,bearing]", taken from the fix unchanged.
        assertEquals("[3.0,90.0]", TUGooglePlayLocationServices.getFormatedLastKnownSpeedDirectionInfo());
        // 10 m plus the distance between the actual and the rounded position
        double rounding = TUGooglePlayLocationServices.getLastKnownHorizontalAccuracy() - 10;
        assertTrue(rounding > 40 && rounding < 70);
        assertEquals(4, TUGooglePlayLocationServices.getLastKnownVerticalAccuracy(), 1e-6);
        assertTrue(TUGooglePlayLocationServices.getLastLocationAge() <= 1);
        assertTrue(TUGooglePlayLocationServices.isLocationAvailable());
        assertTrue(locationBroadcasts() >= 1);
        assertEquals(51.508, heard.get(heard.size() - 1).getLatitude(), 1e-9);
        assertTrue(ServiceLocator.INSTANCE.connectionMonitor().getLocation().isValid());
        // The saved JSON holds the rounded latitude and the accuracy that already includes the
        // rounding distance.
        JSONObject saved = new JSONObject(TNAT_SDK_LocationConfiguration.getLastKnownLocation());
        assertEquals(51.508, saved.getDouble("lastKnownLat"), 1e-9);
        assertEquals(TUGooglePlayLocationServices.getLastKnownHorizontalAccuracy(), saved.getDouble("lastKnownHorizontalAccuracy"), 1e-9);
    }

    @Test
    public void fixesArriveThroughTheLegacyClient() throws Exception {
        // -1 installs no Play services package.
        startSdk(-1);
        assertEquals(-1, PlayServicesVersion.version);
        assertTrue(TUGooglePlayLocationServices.isConnected());
        // Connecting through the legacy client sends the service-connected broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> TUSDKCallbacks.getLocationServiceConnected().equals(i.getAction())));
        fixesArrive();
    }

    @Test
    public void fixesArriveThroughTheFusedClient() throws Exception {
        // The installed package's version is what both the global and the device query report.
        startSdk(12_000_000);
        assertEquals(12_000_000, PlayServicesVersion.version);
        assertEquals(12_000_000, TUGooglePlayLocationServices.getDeviceGooglePlayServicesVersion(app));
        fixesArrive();
        // the availability the fused client reports: the network provider is on
        assertEquals(TUGooglePlayLocationServices.LOC_FRESH, TUGooglePlayLocationServices.isLocationUpToDate());
    }

    @Test
    public void mockFixAndRealFixesNearItAreDropped() {
        startSdk(12_000_000);
        // A real fix is taken first, so the value that holds while fixes are dropped can be seen.
        fix(-33.8688, 151.2093, false);
        // The mock fix is itself dropped: the latitude stays at the first fix.
        fix(-33.80, 151.20, true);
        assertEquals(-33.8688, TUGooglePlayLocationServices.getLastKnownLatitude(), 1e-9);
        // five real fixes within 500 m of the mock one are dropped, the sixth is kept
        for (int i = 1; i <= 5; i++) {
            // Steps of 0.0001 degrees, about 11 m each, so all five stay within a few dozen metres
            // of the mock position.
            fix(-33.80 + i * 0.0001, 151.20, false);
            assertEquals(-33.8688, TUGooglePlayLocationServices.getLastKnownLatitude(), 1e-9);
        }
        // This fix is still only about 67 m from the mock one, so it is the count of dropped
        // fixes, not the distance, that lets it through.
        fix(-33.8006, 151.20, false);
        assertEquals(-33.8006, TUGooglePlayLocationServices.getLastKnownLatitude(), 1e-9);
    }

    @Test
    public void fixOutsideTheRegionStopsTheSdk() {
        // A region filter is set before the start, so the first fix is checked against it.
        TNAT_INTERNAL_Globals.getConfiguration().collectionLocationFilter = new double[]{50, -1, 52, 1};
        startSdk(12_000_000);
        fix(51.0, 0.5, false);
        // The fix inside the region leaves tracking running with its listener in place.
        assertFalse(TUGooglePlayLocationServices.isStoppingDueToInvalidLocation);
        assertFalse(locationManager.getLocationUpdateListeners().isEmpty());

        fix(48.85, 2.35, false);
        // A fix outside the region sets the stopping flag and removes every update listener.
        assertTrue(TUGooglePlayLocationServices.isStoppingDueToInvalidLocation);
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        // fixes are no longer taken
        fix(51.2, 0.2, false);
        // The fix outside the region is still the last known one; the later fix inside the region
        // is never delivered.
        assertEquals(48.85, TUGooglePlayLocationServices.getLastKnownLatitude(), 1e-9);
    }

    @Test
    public void stoppingRemovesTheUpdates() {
        startSdk(-1);
        assertFalse(locationManager.getLocationUpdateListeners().isEmpty());
        // A full stop has to remove the listener the legacy client registered and leave it
        // disconnected.
        TNAT_SDK_Helper.fullStop(false, false);
        idle();
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        assertFalse(TUGooglePlayLocationServices.isConnected());

        // a stopper removes its callback's updates, then stops the next one in the chain
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(app);
        LocationCallback callback = new LocationCallback() {
        };
        // The request state wraps a default LocationRequest, and that request is the one
        // registered with the fused client.
        LocationRequestState request = new LocationRequestState(new LocationRequest(), Looper.getMainLooper());
        client.requestLocationUpdates(request.getRequest(), callback, Looper.getMainLooper());
        List<String> stopped = new ArrayList<>();
        UpdateCallback next = () -> stopped.add("next");
        // The holder owns the client, request, callback and next step. stop has to mark the
        // request inactive, remove the updates and run the next step exactly once, as the list
        // holding a single "next" shows.
        new ObjectHolder(client, request, callback, next).stop();
        assertFalse(request.getActive());
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        assertEquals(List.of("next"), stopped);
    }

    @Test
    public void savedLocationRestores() throws Exception {
        // Every key the restore reads. The device time is 60 s ago, and the age below follows from
        // that value, not from lastLocationChange.
        JSONObject json = new JSONObject().put("lastKnownLat", 40.4168).put("lastKnownLng", -3.7038)
                .put("lastKnownSpeed", 1.5).put("lastKnownAltitude", 650).put("lastKnownBearing", 180)
                .put("lastKnownHorizontalAccuracy", 25).put("lastKnownVerticalAccuracy", 8)
                .put("lastLocationChange", 1000L).put("lastLocationChangeInDeviceTime", System.currentTimeMillis() - 60_000);
        TUGooglePlayLocationServices.setLocationFromString(json.toString());
        assertEquals(40.4168, TUGooglePlayLocationServices.getLastKnownLatitude(), 1e-9);
        assertEquals(-3.7038, TUGooglePlayLocationServices.getLastKnownLocation().getLongitude(), 1e-9);
        assertEquals("[1.5,180.0]", TUGooglePlayLocationServices.getFormatedLastKnownSpeedDirectionInfo());
        assertEquals(60, TUGooglePlayLocationServices.getLastLocationAge());

        // a key missing: the fields read before it are taken, the rest kept
        TUGooglePlayLocationServices.setLocationFromString("{\"lastKnownLat\": 41.0}");
        assertEquals(41.0, TUGooglePlayLocationServices.getLastKnownLatitude(), 1e-9);
        assertEquals(-3.7038, TUGooglePlayLocationServices.getLastKnownLongitude(), 1e-9);

        // without location permission the SDK's start loads the saved location, marked restricted
        TNAT_SDK_LocationConfiguration.setLastKnownLocation(45.0, 7.0, 10, 0, 0, 5, 5, 1, System.currentTimeMillis());
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TNAT_SDK_Helper.start(app);
        assertEquals(45.0, TUGooglePlayLocationServices.getLastKnownLatitude(), 1e-9);
        assertEquals(7.0, TUGooglePlayLocationServices.getLastKnownLongitude(), 1e-9);
        assertEquals(TUGooglePlayLocationServices.LOC_BG_RESTRICTED, TUGooglePlayLocationServices.isLocationUpToDate());
        // Without permission no update listener is registered; the values come only from the saved
        // location.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void helpers() {
        // The bounds are inclusive: latitude -90 and longitude 180 are valid, and going 0.1 past
        // either limit is not.
        assertTrue(TUGooglePlayLocationServices.validLatitudeAndLongitude(-90, 180));
        assertFalse(TUGooglePlayLocationServices.validLatitudeAndLongitude(90.1, 0));
        assertFalse(TUGooglePlayLocationServices.validLatitudeAndLongitude(0, -180.1));
        Location location = new Location("");
        location.setLatitude(51.5);
        location.setLongitude(-0.1);
        assertTrue(TUGooglePlayLocationServices.validLocation(location));
        // A point on the box's lower corner counts as inside.
        assertTrue(TUGooglePlayLocationServices.locationInRange(location, 51.5, -0.1, 52, 0));
        // A minimum latitude above the point puts it outside.
        assertFalse(TUGooglePlayLocationServices.locationInRange(location, 51.6, -1, 52, 0));
        // the box does not wrap round
        assertFalse(TUGooglePlayLocationServices.locationInRange(location, 51, 1, 52, -1));
        // no Play services on the device
        assertEquals(-1, TUGooglePlayLocationServices.getDeviceGooglePlayServicesVersion(app));
    }
}
