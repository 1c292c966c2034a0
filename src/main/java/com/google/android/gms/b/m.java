package com.google.android.gms.b;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

/**
 * Written for this copy, which no library holds: runs an OnSuccessListener on its executor when
 * the task succeeded.
 */
final class m<TResult> implements a_2<TResult> {
    private final Executor a;
    private final OnSuccessListener<? super TResult> b;

    m(Executor executor, OnSuccessListener<? super TResult> listener) {
        a = executor;
        b = listener;
    }

    @Override
    public void a(final e_2<TResult> task) {
        if (task.b()) {
            a.execute(() -> b.onSuccess(task.c()));
        }
    }
}
