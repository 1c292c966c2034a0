package com.google.android.gms.b;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.concurrent.Executor;

/**
 * Written for this copy, which no library holds: runs an OnFailureListener on its executor when
 * the task failed.
 */
final class k<TResult> implements a_2<TResult> {
    private final Executor a;
    private final OnFailureListener b;

    k(Executor executor, OnFailureListener listener) {
        a = executor;
        b = listener;
    }

    @Override
    public void a(final e_2<TResult> task) {
        if (!task.b()) {
            a.execute(() -> b.onFailure(task.d()));
        }
    }
}
