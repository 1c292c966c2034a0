package com.google.android.gms.b;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

/**
 * Represents an asynchronous operation.
 */
public abstract class Task<TResult> {
    /**
     * Adds a listener that is called when the task completes.
     * This base implementation does not support it and always throws.
     *
     * @param executor the Executor on which the listener is invoked
     * @param listener the listener that will be called
     * @return this task
     */
    public Task<TResult> addOnCompleteListener(
            Executor executor,
            OnCompleteListener<TResult> listener) {
        // Only this method has a default body; the other two listener methods are abstract. A
        // subclass that does not override it throws UnsupportedOperationException at registration,
        // before any listener is queued or task state is read, so callers need an implementation
        // known to override it.
        throw new UnsupportedOperationException(
                "addOnCompleteListener is not implemented");
    }

    /**
     * Adds a listener to this task, invoked through the given executor.
     *
     * @param executor the Executor on which the listener is called
     * @param listener the listener that will be called
     * @return this task
     */
    public abstract Task<TResult> addOnFailureListener(
            Executor executor,
            OnFailureListener listener);

    /**
     * Adds a listener that receives the task's result, invoked through the
     * given executor.
     *
     * @param executor the Executor on which the listener is called
     * @param listener the listener that will be called
     * @return this task
     */
    public abstract Task<TResult> addOnSuccessListener(
            Executor executor,
            OnSuccessListener<? super TResult> listener);

    /**
     * Returns true if the task has completed.
     *
     * @return {@code true} if the task is complete; {@code false} otherwise
     */
    public abstract boolean isComplete();

    /**
     * Returns the result of the task.
     */
    public abstract TResult getResult();

    /**
     * Returns the result of the task, if it is available.
     *
     * @throws X if the task has failed with an exception of that type
     */
    public abstract <X extends Throwable> TResult getResult(Class<X> aClass)
            throws X;

    /**
     * Returns true if the task completed without an exception.
     */
    public abstract boolean isSuccessful();

    /**
     * Returns the error encountered by the task.
     */
    public abstract Exception getException();
}
