/*
 * Pairs a write side with a read-only Task: callers hand out getTask, add listeners to it, and one
 * setResult completes it. State lives in the private ResultTask under its lock, while listeners
 * wait in PendingCallbacks and are drained only after that lock is released.
 */
package completion;

import java.util.concurrent.Executor;

import tasks2.ExecutorDispatcher;
import tasks2.OnCompleteListener;
import tasks2.PendingCallbacks;
import tasks2.Task;

/** The side that completes a Task: setResult marks it successful and runs its queued listeners. */
public final class CompletionSource<TResult> {
    private final ResultTask<TResult> task = new ResultTask<>();

    public Task<TResult> getTask() {
        return task;
    }

    /**
     * A second call throws, so exactly one result is ever set; a null result is allowed and still
     * counts as success.
     */
    public void setResult(TResult result) {
        synchronized (task.lock) {
            if (task.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            task.complete = true;
            task.result = result;
        }
        // Draining outside the synchronized block keeps listener code from running while the
        // task's lock is held.
        task.callbacks.drain(task);
    }

    private static final class ResultTask<TResult> extends Task<TResult> {
        final Object lock = new Object();
        final PendingCallbacks<TResult> callbacks = new PendingCallbacks<>();
        /**
         * Guarded by lock; set once by setResult and never reset.
         */
        boolean complete;
        TResult result;

        @Override
        public boolean isSuccessful() {
            synchronized (lock) {
                return complete;
            }
        }

        @Override
        public TResult getResult() {
            synchronized (lock) {
                if (!complete) {
                    throw new IllegalStateException("Task is not yet complete");
                }
                return result;
            }
        }

        @Override
        public Task<TResult> addOnSuccessListener(Executor executor, OnCompleteListener<? super TResult> listener) {
            callbacks.enqueue(new ExecutorDispatcher<>(executor, listener));
            // A listener added after completion runs at once; one added before waits for setResult.
            if (isSuccessful()) {
                callbacks.drain(this);
            }
            return this;
        }
    }
}
