package com.google.android.gms.b;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

/**
 * Represents an asynchronous operation.
 */
public abstract class e_2<TResult> {
    /**
     * Adds a listener that is called when the task completes.
     * This base implementation does not support it and always throws.
     *
     * @param executor the Executor on which the listener is invoked
     * @param listener the listener that will be called
     * @return this task
     */
    public e_2<TResult> a(
            Executor executor,
            a_2<TResult> listener) {
        // Only this overload has a default body; the other two listener overloads are abstract. A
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
    public abstract e_2<TResult> a(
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
    public abstract e_2<TResult> a(
            Executor executor,
            OnSuccessListener<? super TResult> listener);

    /**
     * Returns true if the task has completed.
     *
     * @return {@code true} if the task is complete; {@code false} otherwise
     */
    public abstract boolean a();

    /**
     * Returns the result of the task.
     */
    public abstract TResult c();

    /**
     * Returns the result of the task, if it is available.
     *
     * @throws X if the task has failed with an exception of that type
     */
    public abstract <X extends Throwable> TResult a(Class<X> aClass)
            throws X;

    /**
     * Returns true if the task completed without an exception.
     */
    public abstract boolean b();

    /**
     * Returns the error encountered by the task.
     */
    public abstract Exception d();
}
