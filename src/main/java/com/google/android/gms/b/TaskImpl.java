package com.google.android.gms.b;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

/**
 * Default implementation of {@link Task}.
 */
final class TaskImpl<TResult> extends Task<TResult> {
    private final Object lock;

    private final CompletionListenerQueue<TResult> listenerQueue;

    private boolean complete;

    private TResult result;

    private Exception exception;

    public TaskImpl() {
        lock = new Object();
        listenerQueue = new CompletionListenerQueue<>();
    }

    /**
     * Checks to see if the task is complete. Throws if the task is not complete.
     */
    private final void checkComplete() {
        Preconditions.checkState(complete, "Task is not yet complete");
    }

    /**
     * Checks to see if the task is complete. Throws if it is already complete.
     */
    private final void checkNotComplete() {
        Preconditions.checkState(!complete, "Task is already complete");
    }

    /**
     * Notifies listeners if the task has completed.
     */
    private final void notifyIfComplete() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listenerQueue.flush(this);
    }

    @Override
    public final Task<TResult> addOnCompleteListener(Executor executor,
                                OnCompleteListener<TResult> listener) {
        listenerQueue.add(new ExecutorCompleteListener<>(executor, listener));
        notifyIfComplete();
        return this;
    }

    @Override
    public final Task<TResult> addOnFailureListener(Executor executor,
                                OnFailureListener listener) {
        listenerQueue.add(new ExecutorFailureListener<>(executor, listener));
        notifyIfComplete();
        return this;
    }

    @Override
    public final Task<TResult> addOnSuccessListener(Executor executor,
                                OnSuccessListener<? super TResult> listener) {
        listenerQueue.add(new ExecutorSuccessListener<>(executor, listener));
        notifyIfComplete();
        return this;
    }

    @Override
    public final <X extends Throwable> TResult getResult(Class<X> aClass) throws X {
        synchronized (lock) {
            checkComplete();

            if (aClass.isInstance(exception)) {
                throw aClass.cast(exception);
            }

            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }

            return result;
        }
    }

    /**
     * Sets the error encountered by the task.
     *
     * @param exception the error encountered
     */
    public final void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");

        synchronized (lock) {
            checkNotComplete();
            complete = true;
            this.exception = exception;
        }

        listenerQueue.flush(this);
    }

    /**
     * Sets the result of the task.
     *
     * @param result the result
     */
    public final void setResult(TResult result) {
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            this.result = result;
        }

        listenerQueue.flush(this);
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /**
     * Sets the error encountered by the task. If the task has already been completed, then nothing
     * is done.
     *
     * @param exception the error encountered
     * @return true if the error was set successfully
     */
    public final boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");

        synchronized (lock) {
            if (complete) {
                return false;
            }

            complete = true;
            this.exception = exception;
        }

        listenerQueue.flush(this);
        return true;
    }

    /**
     * Sets the result of the task. If the task has already been completed, then nothing is done.
     *
     * @param result the result
     * @return true if the result was set
     */
    public final boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (complete) {
                return false;
            }

            complete = true;
            this.result = result;
        }

        listenerQueue.flush(this);
        return true;
    }

    @Override
    public final TResult getResult() {
        synchronized (lock) {
            checkComplete();

            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }

            return result;
        }
    }

    @Override
    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }
}
