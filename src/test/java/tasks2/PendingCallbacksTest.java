/*
 * Checks that success listeners are posted to their executor only after a result exists, in the
 * order they were added, including one added after completion. It also checks that the dispatcher
 * posts nothing for a failed task and that clearing its listener after posting stops the call.
 */
package tasks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

import completion.CompletionSource;

/** Success callbacks of a task, run on their executor in the order they were added. */
public class PendingCallbacksTest {

    @Test
    public void successListenersRunOnTheirExecutorInQueueOrder() {
        List<Runnable> posted = new ArrayList<>();
        // The executor only records runnables, so the test decides when callbacks run and can see
        // that none ran inline.
        Executor executor = posted::add;
        List<String> heard = new ArrayList<>();
        CompletionSource<String> source = new CompletionSource<>();
        Task<String> task = source.getTask();
        task.addOnSuccessListener(executor, result -> heard.add("first " + result));
        task.addOnSuccessListener(executor, result -> heard.add("second " + result));
        // Without a result, adding listeners posts nothing.
        assertTrue(posted.isEmpty());

        source.setResult("ok");
        // Added after the result is set, this listener must still be posted, behind the two queued
        // earlier.
        task.addOnSuccessListener(executor, result -> heard.add("late " + result));
        assertTrue(heard.isEmpty());
        for (Runnable runnable : posted) {
            runnable.run();
        }
        assertEquals(Arrays.asList("first ok", "second ok", "late ok"), heard);
    }

    @Test
    public void aFailedTaskOrAClearedListenerIsNotCalled() {
        List<Runnable> posted = new ArrayList<>();
        List<Object> heard = new ArrayList<>();
        ExecutorDispatcher<Object> dispatcher = new ExecutorDispatcher<>(posted::add, heard::add);
        dispatcher.onComplete(new FixedTask(false));
        assertTrue(posted.isEmpty());

        dispatcher.onComplete(new FixedTask(true));
        // The listener is cleared after the runnable was posted but before it runs, so the
        // runnable must read the listener when it runs.
        dispatcher.listener = null;
        posted.get(0).run();
        assertTrue(heard.isEmpty());
    }

    /**
     * A task whose success is fixed at construction and whose result is always "result"; adding
     * listeners does nothing, so only the dispatcher is tested.
     */
    static final class FixedTask extends Task<Object> {
        private final boolean successful;

        FixedTask(boolean successful) {
            this.successful = successful;
        }

        @Override
        public boolean isSuccessful() {
            return successful;
        }

        @Override
        public Object getResult() {
            return "result";
        }

        @Override
        public Task<Object> addOnSuccessListener(Executor executor, OnCompleteListener<? super Object> listener) {
            return this;
        }
    }
}
