package com.google.android.gms.b;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

/**
 * Written for this copy, which no library holds: runs an OnSuccessListener on its executor when
 * the task succeeded.
 */
final class ExecutorSuccessListener<TResult> implements OnCompleteListener<TResult> {
    private final Executor executor;
    private final OnSuccessListener<? super TResult> listener;

    ExecutorSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final Task<TResult> task) {
        if (task.isSuccessful()) {
            executor.execute(() -> listener.onSuccess(task.getResult()));
        }
    }
}
