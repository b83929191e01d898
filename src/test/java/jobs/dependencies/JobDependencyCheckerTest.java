/*
 * Checks JobDependencyChecker in two ways. A task with a single VIDEO job passes the dependency
 * check. With saved usage records and a data_usage_limits config rewritten between checks, the
 * tests show which app-state bytes and which window of days count toward the limit.
 */
package jobs.dependencies;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.ConfigResult;
import app.locator.ServiceLocator;
import app.model.TaskDataUsage;
import app.monitor.SettingsStore;
import app.schedule.ScheduleSettings;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tasks.Task;

/** Whether a task may run: its jobs' libraries and the config's data-usage limit. */
@RunWith(RobolectricTestRunner.class)
public class JobDependencyCheckerTest {

    @Test
    public void videoJobsNeedThePlayerLibrary() {
        // A task whose only job is made by the job factory under the "VIDEO" type.
        Task task = new Task(1L, "video", "", "", List.of(), List.of(), ScheduleSettings.defaultSchedule,
                List.of(ServiceLocator.INSTANCE.jobFactory().createJob("VIDEO", "video")));
        assertTrue(new JobDependencyChecker().areDependenciesSatisfied(task));
    }

    /**
     * Only the time and the foreground and background byte counts vary; every other field is
     * fixed.
     */
    private static TaskDataUsage usage(long time, long foreground, long background) {
        return new TaskDataUsage(time, "t", 1, 1, 0, 1, foreground, background, 0L, 0L, 0L, 0L, 0, false);
    }

    /**
     * Each call saves a new config, replacing the limits before the next check.
     */
    private static void limits(SettingsStore store, int kilobytes, int days, int appStatusMode) throws Exception {
        store.saveConfig((ConfigResult.Success) ServiceLocator.INSTANCE.getConfigJsonMapper().fromJson(
                "{\"content\":{\"config\":{\"data_usage_limits\":{\"kilobytes\":" + kilobytes + ",\"days\":" + days
                        + ",\"app_status_mode\":" + appStatusMode + "}}}}"));
    }

    @Test
    public void theLimitIsReachedByTheUsageOfItsAppStateWithinItsDays() throws Exception {
        SettingsStore store = ServiceLocator.INSTANCE.settingsStore();
        long now = System.currentTimeMillis();
        // One record from now with 3000 foreground and 5000 background bytes.
        ServiceLocator.INSTANCE.probeResults().save(usage(now, 3000L, 5000L));
        // One record three days old with 9000 and 9000, so it counts only when the window is
        // longer than three days.
        ServiceLocator.INSTANCE.probeResults().save(usage(now - 3 * 86_400_000L, 9000L, 9000L));
        JobDependencyChecker checker = new JobDependencyChecker(ServiceLocator.INSTANCE.dataUsageHolder());
        Task task = new Task(2L, "t");

        // At 4 KB over one day, mode 1 stays under and mode 2 goes over. That fits mode 1 reading
        // the 3000 foreground bytes and mode 2 the 5000 background bytes.
        limits(store, 4, 1, 1);
        assertFalse(checker.isDataLimitReached(task));
        limits(store, 4, 1, 2);
        assertTrue(checker.isDataLimitReached(task));
        // Mode 0 at 6 KB is under for one day and over for seven days, once the window takes in
        // the three-day-old record.
        limits(store, 6, 1, 0);
        assertFalse(checker.isDataLimitReached(task));
        limits(store, 6, 7, 0);
        assertTrue(checker.isDataLimitReached(task));
        // a limit of zero is no limit
        limits(store, 0, 7, 2);
        assertFalse(checker.isDataLimitReached(task));
    }
}
