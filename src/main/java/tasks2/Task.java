package tasks2;

import java.util.concurrent.Executor;

/**
 * The result of an asynchronous operation, with listeners run once it succeeds.
 * @param <TResult> The result type.
 */
public abstract class Task<TResult> {
  public abstract boolean isSuccessful();

  public abstract TResult getResult();

  public abstract Task<TResult> addOnSuccessListener(Executor executor, OnCompleteListener<? super TResult> listener);
}
