package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * Written for this copy, which no library holds: runs an {@link a_2} on its executor.
 */
final class i<TResult> implements a_2<TResult> {
    private final Executor executor;
    private final a_2<TResult> listener;

    i(Executor executor, a_2<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(final e_2<TResult> task) {
        executor.execute(() -> listener.a(task));
    }
}
