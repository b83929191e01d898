/*
 * Collects task callbacks in a lazily created queue and hands each one the task when drain runs,
 * with only one drainer at a time. The lock guards the queue and the draining flag, but callbacks
 * run outside it, so a callback may enqueue more without deadlock, and the active drainer then
 * picks them up.
 */
package tasks2;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

/**
 * A queue of callbacks for a given Task.
 * @param <TResult> The result of the task.
 */
public final class PendingCallbacks<TResult> {

  public final Object lock = new Object();
  @GuardedBy("lock")
  public Queue<TaskCallback<TResult>> queue;
  @GuardedBy("lock")
  public boolean draining;

  public final void enqueue(TaskCallback<TResult> callback) {
    synchronized (this.lock) {
      if (this.queue == null) {
        this.queue = new ArrayDeque<>();
      }
      this.queue.add(callback);
    }
  }

  public final void drain(Task<TResult> task) {
    synchronized (this.lock) {
      // A second caller returns at once, because the drainer already running will deliver anything
      // enqueued meanwhile.
      if (this.queue == null || this.draining) {
        return;
      }
      this.draining = true;
    }
    while (true) {
      TaskCallback<TResult> callback;
      synchronized (this.lock) {
        callback = this.queue.poll();
        if (callback == null) {
          this.draining = false;
          return;
        }
      }
      callback.onComplete(task);
    }
  }
}
