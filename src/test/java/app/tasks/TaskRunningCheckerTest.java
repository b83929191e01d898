/*
 * Inserts rows into the running, scheduled and job-result tables through the shared database
 * module, then checks TaskRunningChecker and the active-tasks repository. hasCurrentlyRunningTask
 * turns true only once a task of type "manual" is in the running table; a scheduled manual task or
 * a running periodic one does not count. The repository lists its rows grouped by table: running,
 * then scheduled, then job results. The first two groups are sorted by ascending time and job
 * results by descending time.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.TaskInfo;
import app.database.DatabaseModule;
import app.entity.TaskEntity;
import app.locator.ServiceLocator;
import app.storage.DataSource;
import database.TaskResult;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskRunningCheckerTest {
    /**
     * The ServiceLocator singleton's module, so both tests write through the same data source the
     * app code reads.
     */
    private final DatabaseModule module = ServiceLocator.INSTANCE.getDatabaseModule();
    private final DataSource dataSource = module.getDataSource();

    @Test
    public void snapshotListsRunningThenScheduledThenFinishedTasksEachGroupSorted() {
        running(new TaskEntity(0L, "b", "manual", 20L));
        running(new TaskEntity(0L, "a", "periodic", 10L));
        scheduled(new TaskEntity(0L, "c", "manual", 30L));
        scheduled(new TaskEntity(0L, "d", "periodic", 5L));
        finished(new TaskResult(0L, 1L, "e", "DOWNLOAD_SPEED", 100L, "{}"));
        finished(new TaskResult(0L, 1L, "f", "UPLOAD_SPEED", 200L, "{}"));

        // "b" is manual and running, so the checker reports a running task.
        assertTrue(new TaskRunningChecker().hasCurrentlyRunningTask());

        // the app's own scheduled tasks are listed too: the groups come in order, each sorted on its own
        List<TaskInfo> all = ServiceLocator._activeTasksRepository.getAll();
        List<String> groups = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            TaskInfo task = all.get(i);
            names.add(task.getName());
            // A new group starts whenever the table name changes; otherwise the row is compared
            // with the one before it.
            if (groups.isEmpty() || !groups.get(groups.size() - 1).equals(task.getTableName())) {
                groups.add(task.getTableName());
            } else {
                long before = all.get(i - 1).getTimeInMillis();
                // Within a group, job results run newest first and the other tables oldest first.
                assertTrue(task.getTableName().equals("job_results") ? before >= task.getTimeInMillis() : before <= task.getTimeInMillis());
            }
        }
        // Each table appears as one contiguous block, in this order.
        assertEquals(List.of("currently_running_tasks", "scheduled_tasks", "job_results"), groups);
        assertTrue(names.containsAll(List.of("a", "b", "c", "d", "e", "f")));
        // "a" (10) comes before "b" (20), and "d" (5) before "c" (30).
        assertTrue(names.indexOf("a") < names.indexOf("b") && names.indexOf("d") < names.indexOf("c"));
        // "f" (200) comes before "e" (100), since job results are newest first.
        assertTrue(names.indexOf("f") < names.indexOf("e"));
    }

    @Test
    public void aManualTaskCountsOnlyWhileItRuns() {
        TaskRunningChecker checker = new TaskRunningChecker();
        // Nothing has been inserted yet, so no task is running.
        assertFalse(checker.hasCurrentlyRunningTask());
        scheduled(new TaskEntity(0L, "c", "manual", 30L));
        running(new TaskEntity(0L, "a", "periodic", 10L));
        // A scheduled manual task and a running periodic task are both present, yet neither
        // counts.
        assertFalse(checker.hasCurrentlyRunningTask());
        running(new TaskEntity(0L, "b", "manual", 20L));
        assertTrue(checker.hasCurrentlyRunningTask());
    }

    private void running(TaskEntity task) {
        // The table's own toContentValues maps the entity to a row, so column names stay in one
        // place.
        dataSource.insert(module.getRunningTasksTable(), module.getRunningTasksTable().toContentValues(task));
    }

    private void scheduled(TaskEntity task) {
        dataSource.insert(module.getScheduledTasksTable(), module.getScheduledTasksTable().toContentValues(task));
    }

    private void finished(TaskResult result) {
        dataSource.insert(module.getJobResultTable(), module.getJobResultTable().toContentValues(result));
    }
}
