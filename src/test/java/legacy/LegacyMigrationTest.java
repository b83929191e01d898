/*
 * Seeds the legacy SDK's oscontribution preferences and an alarms SQLite database inside
 * Application.onCreate, before super.onCreate runs, so the app's startup finds them and
 * ServiceLocator migrates them. The tests then read back the moved location, device time, secret,
 * privacy toggle and the runSpeed value written back to the legacy preferences. They also check
 * that a second ServiceLocator.start does not migrate again, and that LegacyPreferencesStore
 * round-trips a DeviceLocation. Whether the alarms table holds a row decides the privacy toggle.
 */
package legacy;

import static java.lang.Double.doubleToLongBits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import app.config.DeviceLocation;
import app.locator.ServiceLocator;
import app.storage.KeyValueRepository;
import meteor.test.and.grade.internet.connection.speed.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The legacy SDK's data, left on the device before the app starts, moves over once. */
@RunWith(RobolectricTestRunner.class)
public class LegacyMigrationTest {
    /**
     * SECRET is seeded under key_client_key in the legacy preferences and is expected back under
     * api_secrets in the app's repository.
     */
    private static final String SECRET = "{\"dsn\":\"http://key@127.0.0.1:9/3\"}";
    private final ServiceLocator locator = ServiceLocator.INSTANCE;

    /** The app, started on a device that holds the legacy SDK's preferences and alarms. */
    public static class WithAlarms extends Application {
        @Override
        public void onCreate() {
            // seed must run before super.onCreate, because the migration happens during the
            // Application's start and would otherwise find nothing.
            seed(this, true);
            super.onCreate();
        }
    }

    /** The same, with an empty alarms table. */
    public static class WithoutAlarms extends Application {
        @Override
        public void onCreate() {
            seed(this, false);
            super.onCreate();
        }
    }

    @Test
    @Config(application = WithAlarms.class)
    public void theFirstStartMigratesOnceAndWritesTheSettingsBack() {
        // legacyDataMigrated is a static flag on ServiceLocator, so it reflects whichever start
        // ran most recently.
        assertTrue(ServiceLocator.legacyDataMigrated);
        KeyValueRepository settings = locator.getKeyValueRepository();
        // The migrated location is stored as a string under key_last_location and turned back into
        // a DeviceLocation by the converter's reverse, so the seeded values must survive that
        // string form.
        DeviceLocation location = locator.deviceLocationConverter().reverse(settings.getString("key_last_location", ""));
        assertEquals(51.5, location.getLatitude(), 0.0);
        assertEquals(35.5, location.getAltitude(), 0.0);
        assertEquals("gps", location.getProvider());
        assertTrue(locator.toggle().isOn());
        assertEquals("1700000000000", settings.getString("DEVICE_ID_TIME", null));
        assertEquals(SECRET, settings.getString("api_secrets", null));
        // privacy on and the SDK enabled
        assertEquals(2, legacyPreferences().getInt("runSpeed", -1));

        // The legacy value is edited before a second start. After that start the edit is not
        // migrated in: the repository's 1700000000000 is written back over it, so both stores end
        // up holding the old value.
        legacyPreferences().edit().putString("DEVICE_ID_TIME", "1800000000000").commit();
        ServiceLocator.start(RuntimeEnvironment.getApplication());
        assertFalse(ServiceLocator.legacyDataMigrated);
        assertEquals("1700000000000", settings.getString("DEVICE_ID_TIME", null));
        assertEquals("1700000000000", legacyPreferences().getString("DEVICE_ID_TIME", null));
    }

    @Test
    @Config(application = WithoutAlarms.class)
    public void anEmptyAlarmsTableLeavesPrivacyOffAndAValidLocationStays() {
        assertTrue(ServiceLocator.legacyDataMigrated);
        assertFalse(locator.toggle().isOn());
        // With no alarm row, the written-back runSpeed is 0 instead of the 2 seen in the
        // seeded-alarm case.
        assertEquals(0, legacyPreferences().getInt("runSpeed", -1));

        // A location already stored in the converter's own format, before migrateLastLocation
        // runs, must come through that call unchanged.
        DeviceLocation current = new DeviceLocation(10.0, 20.0, "fused", 5L, 5L, 5L, 1.0, 0f, 0f, 3f, 4, false);
        String stored = locator.deviceLocationConverter().convert(current);
        locator.getKeyValueRepository().putString("key_last_location", stored);
        locator.legacyMigration().migrateLastLocation();
        assertEquals(stored, locator.getKeyValueRepository().getString("key_last_location", null));
    }

    @Test
    public void legacyPreferencesKeepEveryFieldOfALocation() {
        // This test has no custom Application, so nothing is seeded and no key_client_key exists,
        // hence getClientKey gives null.
        LegacyPreferencesStore store = new LegacyPreferencesStore(RuntimeEnvironment.getApplication());
        DeviceLocation location = new DeviceLocation(1.5, 2.5, "network", 7L, 8L, 8L, 99.25, 1f, 2f, 3f, 4, true);
        store.saveLocation(location);
        // assertEquals relies on DeviceLocation.equals, so each of the twelve constructor values
        // must survive the save and the load.
        assertEquals(location, store.getLocation());
        assertNull(store.getClientKey());
    }

    private static SharedPreferences legacyPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("oscontribution", Context.MODE_PRIVATE);
    }

    static void seed(Context context, boolean alarms) {
        // Doubles are stored as doubleToLongBits longs, the form the migration reads them in. For
        // example, 51.5 is kept as its exact IEEE 754 bit pattern, so it comes back as exactly
        // 51.5.
        context.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                .putLong("location_latitude", doubleToLongBits(51.5))
                .putLong("location_longitude", doubleToLongBits(-0.12))
                .putLong("location_altitude", doubleToLongBits(35.5))
                .putString("location_provider", "gps")
                .putLong("location_time", 1_700_000_000_000L)
                .putLong("location_utc_time", 1_700_000_000_000L)
                .putFloat("location_accuracy", 12f)
                .putInt("location_sat", 6)
                .putString("DEVICE_ID_TIME", "1700000000000")
                .putString("key_client_key", SECRET)
                .commit();
        // The alarms table is created in both cases; only its row count differs, and that count
        // decides the privacy setting.
        SQLiteDatabase db = context.openOrCreateDatabase("alarms", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE alarms (id INTEGER PRIMARY KEY, name TEXT)");
        if (alarms) {
            db.execSQL("INSERT INTO alarms (name) VALUES (?)", new Object[] {"speed"});
        }
        db.close();
    }
}
