package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * Written for this copy, which no library holds: runs an {@link OnCompleteListener} on its
 * executor.
 */
final class ExecutorCompleteListener<TResult> implements OnCompleteListener<TResult> {
    private final Executor executor;
    private final OnCompleteListener<TResult> listener;

    ExecutorCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final Task<TResult> task) {
        executor.execute(() -> listener.onComplete(task));
    }
}
