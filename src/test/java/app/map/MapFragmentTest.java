/*
 * Robolectric tests that start the app's main activity, switch to its map page and check the map
 * screen's markers, camera, top statistics, filter buttons, permission and GPS overlays, and the
 * analytics events for permission answers. setUp seeds the shared results store with three rows.
 * openMapPage builds the activity and waits until the map screen has registered and drawn markers.
 * waitFor drives the main looper while background work finishes. The static Analytics.events list
 * is shared state, so setUp empties it before each test.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.raltatia.sdk.framework.TUGooglePlayLocationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import analytics.Analytics;
import items.ResultItem;
import maps.ResultsFilter;
import mapstate.MapViewState;
import meteor.test.and.grade.internet.connection.speed.MainActivity;
import meteor.test.and.grade.internet.connection.speed.R;
import store.ResultsDatabase;
import store.ResultsQueries;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * Passed as the permissions argument of onRequestPermissionsResult, and the expected analytics
     * events follow the same order: coarse, then fine.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private Application app;
    private MainActivity activity;
    /**
     * Null until openMapPage finds it among the activity's registered fragments.
     */
    private MapFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Analytics.events is static and outlives a test, so without this clear a test would also
        // see events logged by earlier tests.
        Analytics.events.clear();
        // results of the user's own: two on Wi-Fi, one on a cellular network, in three places
        ResultsDatabase store = meteor.test.and.grade.internet.connection.speed.Application.resultsStore();
        // The store must be open before getDatabase() can take the inserts below.
        store.open();
        // Downloads of 50, 10 and 30 make the Paris row (10) the one the worst filter leaves. Two
        // Wi-Fi rows out of three give the 67% / 33% split, and three distinct coordinates give
        // three places.
        store.getDatabase().insert(ResultsQueries.TABLE, null, result(3, 51.5074, -0.1278, 50, "wifi"));
        store.getDatabase().insert(ResultsQueries.TABLE, null, result(2, 48.8566, 2.3522, 10, "cell"));
        store.getDatabase().insert(ResultsQueries.TABLE, null, result(1, 40.4168, -3.7038, 30, "wifi"));
    }

    /**
     * Builds one results-table row in which only time, position, download and connection type
     * vary. Upload is always half the download and ping is always 20, so for example a download of
     * 50 stores an upload of 25.
     */
    private static ContentValues result(long time, double latitude, double longitude, double download, String type) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("download", download);
        values.put("upload", download / 2);
        values.put("ping", 20);
        values.put("connection_type", type);
        return values;
    }

    /**
     * Polls at most 1500 times. Each round advances the Robolectric main looper by 10 ms and
     * sleeps 10 ms of real time so work on other threads can finish. It gives up after about 15 s
     * of each, and an interrupt is turned into an AssertionError.
     */
    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checking once more after the loop makes a timeout fail the test instead of returning as
        // if the condition held.
        assertTrue(condition.getAsBoolean());
    }

    private int markers() {
        // The marker list is null before the map has drawn anything, and that case is counted as
        // zero.
        return fragment.getMapHelper().getMarkers() == null ? 0 : fragment.getMapHelper().getMarkers().size();
    }

    /** From the app's start: the pager's "Map and stats" page, whose map screen registers with the activity. */
    private void openMapPage() {
        // setup() runs the activity through create, start and resume. The pager item set next,
        // index 2, is the map page, and it is switched to without smooth scrolling.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        // The pager creates the page asynchronously, so each poll scans the registered fragments
        // again. Waiting for markers as well means the stored results have been loaded.
        waitFor(() -> {
            for (Fragment registered : activity.getRegisteredFragments()) {
                if (registered instanceof MapFragment) fragment = (MapFragment) registered;
            }
            return fragment != null && markers() > 0;
        });
    }

    private View view(int id) {
        // requireView throws if the fragment currently has no view, for example while it is
        // detached.
        return fragment.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void showsAMarkerForEachStoredResultAndTheFirstAfter300Ms() {
        openMapPage();
        // One marker per seeded row.
        assertEquals(3, markers());
        assertEquals(new LatLng(51.5074, -0.1278), fragment.getMapHelper().getMarkers().get(0).getPosition());
        // The camera moves to the first marker only after a 300 ms delay, so the looper is
        // advanced by exactly that much before reading the camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        CameraPosition camera = fragment.getMapHelper().getGoogleMap().getCameraPosition();
        assertEquals(new LatLng(51.5074, -0.1278), camera.target);

        // an item no longer in the store gets no marker
        fragment.render(new MapViewState.Results(List.of(
                new ResultItem(999, 1, 1, 5, false, "gone"), new ResultItem(1, 51.5074, -0.1278, 50, false, "kept"))));
        // The rendered state carries two items, but only one marker results: the item with id 999
        // is dropped.
        assertEquals(1, markers());

        // a view made again (back from the back stack) shows the map of its own map view
        GoogleMap first = fragment.getMapHelper().getGoogleMap();
        // Detach and attach destroy and recreate the fragment's view while keeping the fragment
        // itself. commitNow applies each step synchronously.
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        // The recreated view must hold a different GoogleMap instance and must draw markers again.
        waitFor(() -> fragment.getMapHelper().getGoogleMap() != first && markers() > 0);
    }

    @Test
    public void topStatsShowCountsAndShares() {
        openMapPage();
        // The stats are filled asynchronously, so the test waits for text before comparing.
        waitFor(() -> !text(R.id.tvTopStatsTestsValue).isEmpty());
        assertEquals("3", text(R.id.tvTopStatsTestsValue));
        assertEquals("3", text(R.id.tvTopStatsPlacesValue));
        // One cell row out of three rounds to 33%, and two Wi-Fi rows out of three round to 67%.
        assertEquals("33%", text(R.id.tvTopStatsPercentCellValue));
        assertEquals("67%", text(R.id.tvTopStatsPercentWifiValue));
    }

    @Test
    public void filterButtonsSwitchTheFilterAndHighlightTheChosenOne() {
        openMapPage();
        // The highlight colour for the chosen filter. Buttons that are not chosen are expected in
        // white.
        int selected = app.getColor(R.color.filter_selected_text_color);
        assertEquals(selected, ((TextView) view(R.id.tvAllResults)).getCurrentTextColor());

        view(R.id.tvBestResult).performClick();
        // The best filter leaves two of the three markers.
        waitFor(() -> markers() == 2);
        assertEquals(ResultsFilter.Type.BEST, fragment.getViewModel().getState().getFilter());
        assertEquals(selected, ((TextView) view(R.id.tvBestResult)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) view(R.id.tvAllResults)).getCurrentTextColor());

        view(R.id.tvWorstResult).performClick();
        // The worst filter leaves one marker, on the Paris row with the lowest download.
        waitFor(() -> markers() == 1);
        assertEquals(new LatLng(48.8566, 2.3522), fragment.getMapHelper().getMarkers().get(0).getPosition());
        assertEquals(selected, ((TextView) view(R.id.tvWorstResult)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) view(R.id.tvBestResult)).getCurrentTextColor());
    }

    @Test
    public void overlaysFollowPermissionAndGpsAndTheMapMovesToTheLocation() throws Exception {
        openMapPage();
        View noPermission = view(R.id.layoutNoPermission);
        View gpsOff = view(R.id.layoutGpsSwitchedOn);
        // No location permission has been granted in the test environment, so the no-permission
        // overlay is visible from the start.
        assertEquals(View.VISIBLE, noPermission.getVisibility());
        assertEquals(View.GONE, gpsOff.getVisibility());
        assertEquals(app.getText(R.string.message_no_permission), ((TextView) view(R.id.messageNoPermission)).getText());
        // shown again: it shakes
        assertNull(noPermission.getAnimation());
        // Rendering an update while the overlay is already visible starts an animation on it.
        fragment.render(new MapViewState.Update(fragment.getViewModel().getState()));
        assertNotNull(noPermission.getAnimation());

        // its button asks for the location permission
        view(R.id.btSettingsPermissionMapFragment).performClick();
        // Lets the click's permission request run before the shadow activity is asked for the last
        // requested permissions.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> asked = List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(List.of(LOCATION)));

        // with permission and GPS off
        shadowOf(app).grantPermissions(LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        view(R.id.fabLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, noPermission.getVisibility());
        assertEquals(View.VISIBLE, gpsOff.getVisibility());

        // with both, the map moves to the tracker's location at zoom 12
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Seeds the location SDK's last known position from a JSON string holding latitude 52.52
        // and longitude 13.405.
        TUGooglePlayLocationServices.setLocationFromString(new org.json.JSONObject().put("lastKnownLat", 52.52)
                .put("lastKnownLng", 13.405).put("lastKnownSpeed", 0).put("lastKnownAltitude", 0).put("lastKnownBearing", 0)
                .put("lastKnownHorizontalAccuracy", 5).put("lastKnownVerticalAccuracy", 5).put("lastLocationChange", 1).toString());
        view(R.id.fabLocation).performClick();
        // The camera moves asynchronously, so the test waits until its target equals the seeded
        // position.
        waitFor(() -> new LatLng(52.52, 13.405).equals(fragment.getMapHelper().getGoogleMap().getCameraPosition().target));
        // The zoom must be exactly 12, with no tolerance.
        assertEquals(12f, fragment.getMapHelper().getGoogleMap().getCameraPosition().zoom, 0f);
        assertEquals(View.GONE, gpsOff.getVisibility());
    }

    @Test
    public void permissionAnswersUpdateTheScreenAndAreTracked() {
        openMapPage();
        // One result per entry in LOCATION.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // The app-level grant is set to agree with the results passed below.
        shadowOf(app).grantPermissions(LOCATION);
        // Answers for request code 2402 update the overlay and log one event per permission.
        fragment.onRequestPermissionsResult(2402, LOCATION, granted);
        assertEquals(View.GONE, view(R.id.layoutNoPermission).getVisibility());
        assertEquals(List.of(new Analytics.Event("map_and_stats_fragment", "access_coarse_location", "allow_permission"),
                new Analytics.Event("map_and_stats_fragment", "access_fine_location", "allow_permission")), Analytics.events);

        Analytics.events.clear();
        shadowOf(app).denyPermissions(LOCATION);
        fragment.onRequestPermissionsResult(2402, LOCATION, denied);
        assertEquals(View.VISIBLE, view(R.id.layoutNoPermission).getVisibility());
        assertEquals(List.of(new Analytics.Event("map_and_stats_fragment", "access_coarse_location", "deny_permission"),
                new Analytics.Event("map_and_stats_fragment", "access_fine_location", "deny_permission")), Analytics.events);

        // another request's answer changes nothing
        Analytics.events.clear();
        // An answer with any other request code is ignored and logs nothing.
        fragment.onRequestPermissionsResult(7, LOCATION, granted);
        assertTrue(Analytics.events.isEmpty());
    }
}
