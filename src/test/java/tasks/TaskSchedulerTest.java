/*
 * Drives the locator's TaskScheduler with Task objects whose jobs are ReportingJob instances,
 * using await to wait until a task leaves the scheduler's repository, which marks it done. The
 * shared ran list records each job run in order, and latches hold jobs inside execute so tests can
 * observe running state. The tests cover job order and stored results, per-day data usage measured
 * through a shadowed TrafficStats, a usage limit that skips jobs, manual tasks started by a
 * trigger, periodic re-enqueueing, one-at-a-time long-running tasks, and config-driven
 * rescheduling.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.TrafficStats;
import app.config.DeviceLocation;
import app.locator.ServiceLocator;
import app.model.TaskDataUsage;
import app.monitor.EventStore;
import app.monitor.TestRepository;
import app.schedule.ScheduleSettings;
import app.schedule.ScheduleType;
import app.tasks.TaskRunningChecker;
import app.trigger2.TriggerType;
import com.raltatia.sdk.domain.AppStatusMode;
import ha.BaseTask;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import job.JobResult;
import n4.ClassAvailabilityChecker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import results.ServerResponseReport;
import traffic.ConnectionDetailsFetcher;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    /**
     * The list is synchronized because jobs add to it from other threads while the test thread
     * reads it.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<>());
    private final TaskScheduler scheduler = ServiceLocator.INSTANCE.taskScheduler();
    private final TestRepository repository = scheduler.getTaskRepository();

    /** A job that records its run, moves bytes, waits for release, then reports one server-response result. */
    private class ReportingJob extends BaseTask {
        private final String type;
        private final CountDownLatch release;

        ReportingJob(String type, CountDownLatch release) {
            super(new ClassAvailabilityChecker());
            this.type = type;
            this.release = release;
        }

        @Override
        public String getTestName() {
            return type;
        }

        @Override
        public void execute(long taskId, String taskName, String endpoint, boolean periodic) {
            // super.execute is called first, so BaseTask's own handling of the run happens before
            // the test's steps.
            super.execute(taskId, taskName, endpoint, periodic);
            ran.add(type);
            // The counters are bumped inside the job, so the bytes fall between the scheduler's
            // readings. That is how 600 bytes in and 200 out per run reach the usage rows.
            CountingTrafficStats.received += 600;
            CountingTrafficStats.sent += 200;
            try {
                // The wait is capped at ten seconds. On interrupt the job returns without
                // reporting, so no result is stored for it.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            // The job's type goes in as the report's last argument and comes back from getEvents,
            // which is how the first test tells the two stored results apart.
            jobListener.onJobFinished(type, new ServerResponseReport(getJobId(), taskId, taskName, 1000L, endpoint,
                    "THROUGHPUT_SERVER_RESPONSE", 10, 30, 20, 20, 5, 4, 10, 9, 10, 64, 100L, "127.0.0.1:9", 2000L, 10, 1, 9, 1,
                    "127.0.0.1", "localhost", null, type));
        }
    }

    private static Task task(long id, String name, ScheduleSettings schedule, List<BaseTask> jobs, EventStore store) {
        // Builds a Task with empty strings and lists plus the given schedule, jobs and event
        // store; store is null where results are not checked.
        return new Task(id, name, "", "", List.of(), List.of(), schedule, jobs, store);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms up to 200 times, about ten seconds, then asserts, so a timeout fails
        // the test instead of hanging it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aDueTaskRunsItsJobsInOrderAndStoresEachResult() throws Exception {
        EventStore store = ServiceLocator.INSTANCE.eventStore();
        // A latch at zero never blocks, so both jobs report straight away.
        CountDownLatch open = new CountDownLatch(0);
        ReportingJob first = new ReportingJob("FIRST", open);
        ReportingJob second = new ReportingJob("SECOND", open);
        Task due = task(42L, "due", new ScheduleSettings(ScheduleType.ONE_SHOT, 0L), List.of(first, second), store);

        scheduler.addTask(due);
        // Leaving the repository marks the task as done, and by then both results must be stored.
        await(() -> !repository.contains(due));

        assertEquals(List.of("FIRST", "SECOND"), ran);
        // The results are looked up by the two jobs' ids and come back with SECOND at index 1,
        // matching the run order.
        List<JobResult> stored = store.findByIds(List.of(first.getJobId(), second.getJobId()));
        assertEquals(2, stored.size());
        assertEquals("SECOND", ((ServerResponseReport) stored.get(1)).getEvents());
    }

    /** The app's byte counters, which Robolectric's TrafficStats lacks; each job run moves 600 bytes in and 200 out. */
    @Implements(TrafficStats.class)
    public static class CountingTrafficStats {
        /**
         * The counters are static because the shadow's methods are static. They are shared by
         * every job and every test using the shadow and are never reset, so only the change
         * between readings matters.
         */
        static long received;
        static long sent;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return sent;
        }
    }

    private Task metered(String name, int runs, DataUsageLimits limits) {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        // Builds a PERIODIC task with the given run count and limits, wired to the locator's
        // network stats factory and probe results so usage is recorded. name.hashCode() serves as
        // the id.
        return new Task(name.hashCode(), name, "", "", List.of(), List.of(), new ScheduleSettings(ScheduleType.PERIODIC, 0L, 10L, runs),
                List.of(new ReportingJob(name, new CountDownLatch(0))), null, null, null, locator.networkStatsFactory(), null,
                locator.probeResults(), null, null, TaskStatus.READY, false, false, false, false, false, 0L, 0L, AppStatusMode.ALL, false,
                List.of(), 0, new DeviceLocation(), false, true, "", limits);
    }

    @Test
    @Config(shadows = CountingTrafficStats.class)
    public void eachRunAddsTheBytesItMovedToItsTasksRowForTheDay() throws Exception {
        Task task = metered("metered", 2, new DataUsageLimits());
        scheduler.addTask(task);
        await(() -> !repository.contains(task));

        // Two runs of 600 bytes in and 200 out give 1600 background bytes, 1200 download and 400
        // upload, all in one row for the day. The foreground figures stay 0.
        List<TaskDataUsage> rows = ServiceLocator.INSTANCE.probeResults().getResultsFor(task);
        assertEquals(1, rows.size());
        TaskDataUsage row = rows.get(0);
        assertEquals(List.of(0L, 1600L, 1200L, 400L, 0),
                List.of(row.getForegroundDataUsage(), row.getBackgroundDataUsage(), row.getBackgroundDownloadDataUsage(),
                        row.getBackgroundUploadDataUsage(), row.getForegroundExecutionCount()));
    }

    @Test
    @Config(shadows = CountingTrafficStats.class)
    public void aRunSkipsItsJobsOnceTheRecordedUsageReachesTheTasksOwnLimit() throws Exception {
        // 800 bytes after the first run are below 1 kB; 1600 after the second are not
        Task capped = metered("capped", 3, new DataUsageLimits(1L, 1L, AppStatusMode.ALL));
        scheduler.addTask(capped);
        await(() -> !repository.contains(capped));
        // Three runs are scheduled, but the third skips its job because the recorded 1600 bytes
        // already reach the limit, so ran holds 2.
        assertEquals(2, ran.size());
    }

    @Test
    public void aTriggerRunsAManualTaskNowAndItCountsAsRunningUntilDone() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Task manual = task(4L, "manual", new ScheduleSettings(ScheduleType.MANUAL),
                List.of(new ReportingJob("MANUAL", release)), null);
        // A separate TaskRunningChecker still sees the scheduler's running task, as the checks
        // below show.
        TaskRunningChecker checker = new TaskRunningChecker();

        scheduler.addTask(manual);
        // addTask stores a MANUAL task without starting it; the 200 ms wait gives any unwanted run
        // time to appear before the check.
        Thread.sleep(200);
        assertFalse(ran.contains("MANUAL") || checker.hasCurrentlyRunningTask());
        // The trigger starts the task at once, and the unreleased latch keeps the job inside
        // execute so its running state can be observed.
        scheduler.scheduleTask(manual, false, TriggerType.BATTERY_STATE_TRIGGER);
        await(() -> ran.contains("MANUAL"));
        assertTrue(checker.hasCurrentlyRunningTask());
        release.countDown();
        await(() -> !repository.contains(manual));
        assertFalse(checker.hasCurrentlyRunningTask());
    }

    @Test
    public void aPeriodicTaskIsReEnqueuedUntilItsRunsAreDone() throws Exception {
        ReportingJob job = new ReportingJob("PERIODIC", new CountDownLatch(0));
        // With three runs at period 10, the task is enqueued again after each run and leaves the
        // repository after the third, so ran holds exactly three entries.
        Task periodic = task(7L, "periodic", new ScheduleSettings(ScheduleType.PERIODIC, 0L, 10L, 3), List.of(job), null);

        scheduler.addTask(periodic);
        await(() -> ran.size() == 3 && !repository.contains(periodic));
        assertEquals(3, ran.size());
    }

    @Test
    public void longRunningTasksRunOneAtATimeAndFinishedTasksLeaveTheStore() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        ScheduleSettings longRunning = new ScheduleSettings(ScheduleType.LONG_RUNNING);
        Task first = task(1L, "first", longRunning, List.of(new ReportingJob("LONG1", release)), null);
        // second is built already RUNNING, which gives replaceTask a state to reset.
        Task second = new Task(2L, "second", "", "", List.of(), List.of(), longRunning,
                List.of(new ReportingJob("LONG2", release)), null, null, null, null, null, null, null, null,
                TaskStatus.RUNNING, true, true);

        scheduler.addTask(first);
        await(() -> ran.contains("LONG1"));
        // second is added while first's job waits on the latch; 300 ms later its job still has not
        // run, because only one long-running task runs at a time.
        scheduler.addTask(second);
        Thread.sleep(300);
        assertFalse(ran.contains("LONG2"));

        // replacing stores the task as READY and not running
        Task replaced = scheduler.getDispatcher().replaceTask(second);
        assertFalse(replaced.isRunning());
        assertEquals(TaskStatus.READY.ordinal(), repository.getStatus(second));

        // finishing a traffic-tracking task stops the traffic monitor and deletes the task
        scheduler.getDispatcher().handleTask(replaced);
        assertFalse(repository.contains(second));
        // stopRequested is read by casting the dispatcher's traffic repository to
        // ConnectionDetailsFetcher.
        assertTrue(((ConnectionDetailsFetcher) scheduler.getDispatcher().networkTrafficRepository).stopRequested.get());
        // Releasing the latch lets first finish, and LONG2 still never runs because handleTask
        // already removed second.
        release.countDown();
        await(() -> !repository.contains(first));
        assertFalse(ran.contains("LONG2"));
    }

    private static String config(String hash, String tasks) {
        // This config carries only a hash and tasks, fewer fields than BackConfigTaskTest's.
        return "{\"content\":{\"config_hash\":\"" + hash + "\",\"config\":{\"tasks\":[" + tasks + "]}}}";
    }

    private Task stored(String name) {
        // Returns the first task in the repository with that name, or null when none is stored.
        return repository.getAll().stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
    }

    @Test
    public void reschedulingKeepsTheScheduledTasksInStepWithTheConfig() throws Exception {
        BackConfigTask back = ServiceLocator.INSTANCE.backConfigTask();
        // Both configs share this start_time, so only the interval and the task set differ between
        // them.
        String later = "\"start_time\":4102444800000";
        back.handleConfig(config("h1", "{\"name\":\"periodic\",\"schedule\":{\"type\":1," + later
                + ",\"interval\":3600000}},{\"name\":\"once\",\"schedule\":{\"type\":0," + later + "}}"));
        long periodicId = stored("periodic").getId();
        assertTrue(stored("once") != null);

        // The new hash h2 makes handleConfig reschedule; a repeated hash would only save the
        // config.
        back.handleConfig(config("h2", "{\"name\":\"periodic\",\"schedule\":{\"type\":1," + later
                + ",\"interval\":7200000}},{\"name\":\"fresh\",\"schedule\":{\"type\":0," + later + "}}"));
        // the existing task is merged (same id, new schedule), the stale one goes, the new one comes
        assertEquals(periodicId, stored("periodic").getId());
        // period() gives the new interval in milliseconds, 7200000 in place of 3600000.
        assertEquals(7_200_000L, stored("periodic").getSchedule().period());
        assertTrue(stored("once") == null && stored("fresh") != null);
    }
}
