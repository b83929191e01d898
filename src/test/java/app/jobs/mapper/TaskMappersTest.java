/*
 * Checks the mappers between stored rows and domain objects. JobConfigMapper maps between a job
 * config row and a Task, and the task result mapper maps between a stored result row and a typed
 * job result. Each test converts a row, checks the fields that come out, and reverses the object
 * to see which row it gives.
 */
package app.jobs.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.DeviceLocation;
import app.locator.ServiceLocator;
import database.JobConfig;
import database.TaskResult;
import job.JobResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import results.ServerResponseReport;
import tasks.Task;
import tasks.TaskStatus;
import throughput.ThroughputUploadTask;

@RunWith(RobolectricTestRunner.class)
public class TaskMappersTest {
    private final ServiceLocator locator = ServiceLocator.INSTANCE;

    /**
     * Builds a config row with id 9 in which only the job types and the state vary; the last
     * location is stored as the converter's string form of a fixed device location.
     */
    private JobConfig row(String subTasks, String state) {
        String location = locator.deviceLocationConverter().convert(
                new DeviceLocation(51.5, -0.1, "gps", 1000L, 1000L, 5L, 12.0, 1f, 90f, 8f, 6, false));
        return new JobConfig(9L, "speed", "endpoint", "BATTERY_LOW", "", 3600L, 60L, 5, 4, subTasks, 10L, 30L, 2, 15L,
                1L, true, state, false, true, true, false, true, "daily speed", false, 1000L, 4600L, true, 1,
                "a,b", 3, location);
    }

    @Test
    public void jobConfigRowsTurnIntoTasksAndBack() {
        JobConfigMapper mapper = new JobConfigMapper(locator);
        JobConfig stored = row("THROUGHPUT_UPLOAD", "RUNNING");

        Task task = mapper.convert(stored);
        assertEquals(9L, task.getId());
        assertEquals(TaskStatus.RUNNING, task.getStatus());
        // The single start condition comes from the "BATTERY_LOW" field.
        assertEquals(1, task.getStartCondition().size());
        // The job type THROUGHPUT_UPLOAD becomes a ThroughputUploadTask.
        assertTrue(task.getJobs().get(0) instanceof ThroughputUploadTask);
        // The stored location string is read back into a location, including its latitude.
        assertEquals(51.5, task.getLastLocation().getLatitude(), 0.0);
        // Reversing the task gives a row equal to the stored one, so no field is lost in the round
        // trip.
        assertEquals(stored, mapper.reverse(task));

        // job types without a runner are dropped; an unknown state reads as READY
        Task dropped = mapper.convert(row("CORE", "NO_SUCH_STATE"));
        assertTrue(dropped.getJobs().isEmpty());
        assertEquals(TaskStatus.READY, dropped.getStatus());
    }

    @Test
    public void storedResultRowsTurnBackIntoTypedResultsByMeasurementType() {
        TaskResultMapper mapper = locator.taskResultMapper();
        ServerResponseReport report = new ServerResponseReport(5L, 9L, "speed", 1000L, "endpoint",
                "THROUGHPUT_SERVER_RESPONSE", 10, 30, 20, 20, 5, 4, 10, 9, 10, 64, 100L, "127.0.0.1:9", 2000L, 10, 1, 9,
                1, "127.0.0.1", "localhost", null, "[]");
        // Reversing a report stores its measurement type as the row's job type, which convert uses
        // to choose the result class.
        TaskResult stored = mapper.reverse(report);
        assertEquals("THROUGHPUT_SERVER_RESPONSE", stored.getJobType());

        TaskResult renumbered = new TaskResult(77L, 9L, "speed", stored.getJobType(), 1L, stored.getData());
        // The row keeps the stored data but has id 77, and the result's job id comes from that row
        // id, not from the report's own fields.
        JobResult back = mapper.convert(renumbered);
        assertEquals(77L, back.getJobId());
        // The average latency of 20 is read back from the stored data.
        assertEquals(20.0, ((ServerResponseReport) back).getAverageLatency(), 0.0);

        // control types store no result, and unknown types or unreadable payloads give none
        assertNull(mapper.convert(new TaskResult(1L, 9L, "speed", "UPDATE_CONFIG", 1L, stored.getData())));
        assertNull(mapper.convert(new TaskResult(1L, 9L, "speed", "NO_SUCH_TYPE", 1L, stored.getData())));
        assertNull(mapper.convert(new TaskResult(1L, 9L, "speed", "THROUGHPUT_SERVER_RESPONSE", 1L, "{")));
    }
}
