package com.google.android.gms.b;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.concurrent.Executor;

/**
 * Written for this copy, which no library holds: runs an OnFailureListener on its executor when
 * the task failed.
 */
final class ExecutorFailureListener<TResult> implements OnCompleteListener<TResult> {
    private final Executor executor;
    private final OnFailureListener listener;

    ExecutorFailureListener(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final Task<TResult> task) {
        if (!task.isSuccessful()) {
            executor.execute(() -> listener.onFailure(task.getException()));
        }
    }
}
