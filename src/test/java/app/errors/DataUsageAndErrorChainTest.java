/*
 * Checks two things read through ObjectHolder: the summed data usage of recent tasks, and the
 * record built from an exception and its causes. Data usage comes from the task data usage store
 * when no list is passed, otherwise from the given list. It is filtered by day window, app state,
 * task, status and flag, and reported in whole kilobytes. The exception record keeps the message,
 * the class name, the filtered frames and a record of the next cause.
 */
package app.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.data.TaskDataUsageStore;
import app.locator.ServiceLocator;
import app.model.TaskDataUsage;
import com.raltatia.sdk.domain.AppStatusMode;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stacktrace.StackTraceFilter;
import tasks.Task;

@RunWith(RobolectricTestRunner.class)
public class DataUsageAndErrorChainTest {
    /**
     * One day in milliseconds, used to date entries today, yesterday and three days ago.
     */
    private static final long DAY = 86_400_000L;
    private final ServiceLocator locator = ServiceLocator.INSTANCE;

    @Test
    public void dataUsageOfTheLastDaysComesFromTheTaskDataUsageStore() {
        TaskDataUsageStore store = locator.probeResults();
        long now = System.currentTimeMillis();
        store.save(usage(now, "download", 3000L, 1000L, 0, false));
        store.save(usage(now - DAY, "upload", 2000L, 500L, 0, false));
        // This entry is three days old, so it falls outside every window used below and is never
        // counted.
        store.save(usage(now - 3 * DAY, "download", 9000L, 9000L, 0, false));
        ObjectHolder holder = locator.dataUsageHolder();

        // two days: today and yesterday, in kilobytes, truncated
        assertEquals(5L, holder.getDataUsage(null, 2L, AppStatusMode.FOREGROUND, null, false));
        // Background: 1000 bytes today plus 500 yesterday is 1500 bytes, which reads as 1.
        assertEquals(1L, holder.getDataUsage(null, 2L, AppStatusMode.BACKGROUND, null, false));
        // ALL adds both states: 5000 + 1500 = 6500 bytes, which gives 6.
        assertEquals(6L, holder.getDataUsage(null, 2L, AppStatusMode.ALL, null, false));
        // One day and the task "download" leave only today's 3000 foreground bytes.
        assertEquals(3L, holder.getDataUsage(null, 1L, AppStatusMode.FOREGROUND, new Task(1L, "download"), false));
    }

    @Test
    public void flaggedEntriesCountUnlessExcludedAndOnlyStatusZeroCounts() {
        long now = System.currentTimeMillis();
        List<TaskDataUsage> stats = List.of(
                usage(now, "a", 2000L, 0L, 0, true),
                usage(now, "b", 1000L, 0L, 1, false),
                usage(now, "c", 4000L, 0L, 0, false));
        ObjectHolder holder = locator.dataUsageHolder();
        // The status 1 entry is left out, and the flagged 2000 plus 4000 gives 6000, which reads
        // as 6.
        assertEquals(6L, holder.getDataUsage(stats, 1L, AppStatusMode.FOREGROUND, null, false));
        // With flagged entries excluded, only the 4000 remains.
        assertEquals(4L, holder.getDataUsage(stats, 1L, AppStatusMode.FOREGROUND, null, true));
    }

    @Test
    public void anExceptionChainIsRecordedOneLevelPerCauseWithTheAppsFrames() {
        Exception root = new IllegalArgumentException("bad input");
        ObjectHolder holder = new ObjectHolder(new IllegalStateException("failed", root), new StackTraceFilter());

        // A holder built from an exception and a stack trace filter has kind 5 and keeps the
        // message, class name, frames and cause in its four fields.
        assertEquals(5, holder.kind);
        assertEquals("failed", holder.first);
        assertEquals(IllegalStateException.class.getName(), holder.second);
        @SuppressWarnings("unchecked")
        List<StackTraceElement> frames = (List<StackTraceElement>) holder.third;
        // The filter drops java. and jdk. frames, so the first frame left is this test, where the
        // exception was created.
        assertEquals(getClass().getName(), frames.get(0).getClassName());
        for (StackTraceElement frame : frames) {
            assertFalse(frame.getClassName().startsWith("java.") || frame.getClassName().startsWith("jdk."));
        }
        // The cause gets its own holder of the same shape, and the last holder in the chain has a
        // null cause field.
        ObjectHolder cause = (ObjectHolder) holder.fourth;
        assertEquals("bad input", cause.first);
        assertEquals(IllegalArgumentException.class.getName(), cause.second);
        assertTrue(((List<?>) cause.third).size() > 0);
        assertNull(cause.fourth);
    }

    private static TaskDataUsage usage(long time, String task, long foreground, long background, int status, boolean flagged) {
        // Only time, task, byte counts, status and flag vary here; the other fields are the same
        // for every entry.
        return new TaskDataUsage(time, task, 1, 2, 4, 1, foreground, background, 0L, 0L, 0L, 0L, status, flagged);
    }
}
