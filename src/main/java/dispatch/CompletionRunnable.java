/*
 * Delivers a task's result to its dispatcher's listener on whatever thread runs this.
 */
package dispatch;

import tasks2.ExecutorDispatcher;
import tasks2.Task;

/** Runs an ExecutorDispatcher's listener with its task's result, unless the listener was cleared. */
public final class CompletionRunnable implements Runnable {
    private final ExecutorDispatcher<Object> dispatcher;
    private final Task<Object> task;

    @SuppressWarnings("unchecked")
    public CompletionRunnable(ExecutorDispatcher<?> dispatcher, Task<?> task) {
        this.dispatcher = (ExecutorDispatcher<Object>) dispatcher;
        this.task = (Task<Object>) task;
    }

    @Override
    public void run() {
        // The null check and the call share the lock, so the listener cannot be cleared under that
        // lock between them.
        synchronized (dispatcher.lock) {
            if (dispatcher.listener != null) {
                dispatcher.listener.onSuccess(task.getResult());
            }
        }
    }
}
