package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * Written for this copy, which no library holds: runs an {@link a_2} on its executor.
 */
final class i<TResult> implements a_2<TResult> {
    private final Executor a;
    private final a_2<TResult> b;

    i(Executor executor, a_2<TResult> listener) {
        a = executor;
        b = listener;
    }

    @Override
    public void a(final e_2<TResult> task) {
        a.execute(() -> b.a(task));
    }
}
