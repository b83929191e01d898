package tasks2;

import dispatch.CompletionRunnable;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * Helper implementation of {@link TaskCallback} that dispatches a callback on an {@link Executor}.
 *
 * @param <TResult> The result of the task.
 */
public final class ExecutorDispatcher<TResult> implements TaskCallback<TResult> {
    public final Executor executor;
    @GuardedBy("lock")
    @Nullable
    public OnCompleteListener<? super TResult> listener;
    public final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param executor executor to run callback on
     * @param listener callback to run
     */
    public ExecutorDispatcher(Executor executor, OnCompleteListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Failed tasks are dropped here, so the listener only ever hears about successful
        // completions.
        if (!task.isSuccessful()) {
            return;
        }
        // Only the null check is held under the lock; execute runs outside it, so the listener
        // field can change between this check and the runnable running.
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new CompletionRunnable(this, task));
    }
}
