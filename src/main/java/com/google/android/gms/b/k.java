package com.google.android.gms.b;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.concurrent.Executor;

/**
 * Written for this copy, which no library holds: runs an OnFailureListener on its executor when
 * the task failed.
 */
final class k<TResult> implements a_2<TResult> {
    private final Executor executor;
    private final OnFailureListener listener;

    k(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(final e_2<TResult> task) {
        if (!task.b()) {
            executor.execute(() -> listener.onFailure(task.d()));
        }
    }
}
