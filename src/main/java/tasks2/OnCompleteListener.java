package tasks2;

/**
 * Listener called with the result of a successful Task.
 * @param <TResult> The result type.
 */
public interface OnCompleteListener<TResult> {
  void onSuccess(TResult result);
}
