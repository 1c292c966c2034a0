package com.google.android.gms.b;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

/**
 * Written for this copy, which no library holds: runs an OnSuccessListener on its executor when
 * the task succeeded.
 */
final class m<TResult> implements a_2<TResult> {
    private final Executor executor;
    private final OnSuccessListener<? super TResult> listener;

    m(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(final e_2<TResult> task) {
        if (task.b()) {
            executor.execute(() -> listener.onSuccess(task.c()));
        }
    }
}
