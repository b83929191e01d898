/*
 * Builds one Task from a TaskItemConfig through the locator's task factory, then checks its id,
 * names, job runners, start and stop triggers, schedule, data limits, identifier and variables.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.ScheduleRequest;
import app.config.TaskItemConfig;
import app.locator.ServiceLocator;
import app.schedule.ScheduleType;
import com.raltatia.sdk.domain.AppStatusMode;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tasks.DataUsageLimits;
import tasks.Task;
import throughput.ThroughputDownloadTask;
import throughput.ThroughputUploadTask;

@RunWith(RobolectricTestRunner.class)
public class TaskFactoryTest {

    @Test
    public void aTaskItemBecomesATaskWithItsRunnersTriggersScheduleAndLimits() {
        DataUsageLimits limits = new DataUsageLimits(500L, 7L, AppStatusMode.FOREGROUND);
        // Schedule type 1 with 60 000 as the fourth argument gives a periodic schedule with that
        // period. The start triggers include an unknown name, and the job list includes CORE
        // between the two throughput jobs.
        TaskItemConfig item = new TaskItemConfig("speed", "speed-1", new ScheduleRequest(1, 0L, 0L, 60_000L, 0L, "", ""),
                List.of("THROUGHPUT_DOWNLOAD", "CORE", "THROUGHPUT_UPLOAD"), List.of("BATTERY_LOW", "NO_SUCH_EVENT"),
                List.of("BATTERY_OK"), true, "t-7", true, limits, false, "", Map.of("region", "eu"), null);

        // Taken before the build so the id can be bounded from below.
        long before = System.currentTimeMillis();
        Task task = ServiceLocator.INSTANCE.taskFactory().buildTask(item);

        // Only a lower bound: the id must be at least the time before the build plus
        // "speed".hashCode(), which is 109641799.
        assertTrue(task.getId() >= before + "speed".hashCode());
        assertEquals("speed", task.getName());
        assertEquals("speed-1", task.getDescription());
        // CORE has no runner, so only the two throughput jobs remain, in config order
        assertEquals(2, task.getJobs().size());
        assertTrue(task.getJobs().get(0) instanceof ThroughputDownloadTask);
        assertTrue(task.getJobs().get(1) instanceof ThroughputUploadTask);
        // unknown trigger names give no handler
        assertEquals(1, task.getStartCondition().size());
        // The one start handler that remains is the BATTERY_LOW one; NO_SUCH_EVENT was dropped.
        assertEquals("BATTERY_LOW", task.getStartCondition().get(0).createTriggerResult().name());
        assertEquals(1, task.getStopCondition().size());
        assertEquals(ScheduleType.PERIODIC, task.getSchedule().getType());
        assertEquals(60_000L, task.getSchedule().period());
        // The limits object is compared by equality with the one passed in the config.
        assertEquals(limits, task.getDataUsageLimits());
        assertTrue(task.getIgnoreDataLimits());
        assertEquals("t-7", task.getTaskIdentifier());
        assertEquals(Map.of("region", "eu"), task.getVariables());
    }
}
