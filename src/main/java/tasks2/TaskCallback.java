package tasks2;

/**
 * Interface for a callback that gets notified of task completion.
 * @param <TResult> The result type.
 */
public interface TaskCallback<TResult> {
  /** Handle task completion. */
  void onComplete(Task<TResult> task);
}
