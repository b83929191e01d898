/*
 * Exercises the stores the locator builds at start. These are typed key-value settings with caller
 * defaults, a consent toggle that persists over a restart, and a data usage table. In that table,
 * runs are merged into one row per task per local day and the table keeps at most 2000 rows. The
 * usage helper fixes the columns these tests don't check, so each save differs only in time, task
 * name, foreground run count and byte counts.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import app.database.DatabaseModule;
import app.locator.ServiceLocator;
import app.model.TaskDataUsage;
import app.storage.DataSource;
import app.storage.KeyValueRepository;
import app.storage.TaskStatsRow;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tasks.Task;

/** The SDK's stores as the app's start makes them (Robolectric creates the Application). */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86_400_000L;
    private final ServiceLocator locator = ServiceLocator.INSTANCE;

    @Test
    public void keyValueSettingsAreTypedAndFallBackToTheirDefaults() {
        KeyValueRepository settings = locator.getKeyValueRepository();
        settings.putString("name", "meteor");
        // The second put replaces the first under the same key.
        settings.putString("name", "comet");
        settings.putBoolean("enabled", true);
        settings.putLong("count", 42L);
        assertEquals("comet", settings.getString("name", null));
        assertTrue(settings.getBoolean("enabled", false));
        assertEquals(42L, settings.getLong("count", 0L));

        // A missing key returns whatever default the caller passes, for each type.
        assertEquals("none", settings.getString("missing", "none"));
        assertTrue(settings.getBoolean("missing", true));
        assertEquals(7L, settings.getLong("missing", 7L));

        settings.remove("name");
        assertNull(settings.getString("name", null));

        // only "true" in any letter case reads as true; text that is no number fails as a long
        settings.putString("flag", "TRUE");
        assertTrue(settings.getBoolean("flag", false));
        settings.putString("flag", "yes");
        assertFalse(settings.getBoolean("flag", true));
        // Reading "yes" as a long parses the stored text and throws rather than returning the
        // default.
        assertThrows(NumberFormatException.class, () -> settings.getLong("flag", 0L));
    }

    @Test
    public void gdprConsentIsOffUntilSetAndOutlivesARestart() {
        // Off before anything is set; the restart below reads the saved value back.
        assertFalse(locator.toggle().isOn());
        locator.toggle().setOn(true);
        ServiceLocator.start(RuntimeEnvironment.getApplication());
        assertTrue(locator.toggle().isOn());
    }

    @Test
    public void dataUsageMergesEachRunIntoItsTasksRowOfTheDay() {
        TaskDataUsageStore store = locator.probeResults();
        long now = System.currentTimeMillis();
        // The first two saves are the same task on the same day and merge. Foreground is 100 + 50
        // = 150, background is 10 + 20 = 30, and foreground runs are 1 + 0 = 1. The upload save
        // and the save two days earlier each get their own row.
        store.save(usage(now, "download", 1, 100L, 10L));
        store.save(usage(now + 1, "download", 0, 50L, 20L));
        store.save(usage(now, "upload", 1, 7L, 0L));
        store.save(usage(now - 2 * DAY, "download", 1, 5L, 0L));

        assertEquals(1, store.getResultsFor(new Task(2L, "upload")).size());
        List<TaskDataUsage> download = store.getResultsFor(new Task(1L, "download"));
        assertEquals(2, download.size());
        // The two download rows are not assumed to come in any order, so the later timestamp picks
        // today's row.
        TaskDataUsage today = download.get(0).getTimeInMillis() > download.get(1).getTimeInMillis() ? download.get(0) : download.get(1);
        assertEquals(150L, today.getForegroundDataUsage());
        assertEquals(30L, today.getBackgroundDataUsage());
        assertEquals(1, today.getForegroundExecutionCount());
        // the row is keyed on the local midnight of its day
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), today.getTimeInMillis());
    }

    @Test
    public void dataUsageKeepsTheLatest2000Rows() {
        // the start's own tasks record their runs in the same table: no run may come between
        locator.taskScheduler().shutdown();
        DatabaseModule module = locator.getDatabaseModule();
        DataSource dataSource = module.getDataSource();
        SQLiteDatabase db = locator.getDatabaseHelper().getWritableDatabase();
        // One transaction around the 2000 inserts, so they are written as one batch.
        db.beginTransaction();
        for (int i = 0; i < 2000; i++) {
            dataSource.insert(module.getTaskStatsTable(), module.getTaskStatsTable().toContentValues(
                    new TaskStatsRow(0L, "old" + i, "1", "1", "1", String.valueOf(i), 1, 0, "1", "0", "0", "0", "0", "0")));
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // This save brings the table to 2001 rows, so one must go. The assertions show it is old0,
        // the first row inserted.
        locator.probeResults().save(usage(System.currentTimeMillis(), "new", 1, 1L, 0L));

        List<String> names = new ArrayList<>();
        for (TaskDataUsage usage : locator.probeResults().getAllResults()) {
            names.add(usage.getTaskName());
        }
        assertEquals(2000, names.size());
        assertFalse(names.contains("old0"));
        assertTrue(names.contains("old1") && names.contains("new"));
    }

    /**
     * The foreground and background byte counts are each passed twice, and the fixed 1, 2 and 4
     * are the same for every row.
     */
    private static TaskDataUsage usage(long time, String task, int foregroundRuns, long foreground, long background) {
        return new TaskDataUsage(time, task, 1, 2, 4, foregroundRuns, foreground, background, foreground, background, 0L, 0L, 0, false);
    }
}
