package com.google.android.gms.b;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Written for this copy, which no library holds: the listeners of {@link r}, each run once when
 * the task is complete.
 */
final class p<TResult> {
    private final Queue<a_2<TResult>> a = new ArrayDeque<>();

    synchronized void a(a_2<TResult> listener) {
        a.add(listener);
    }

    void a(e_2<TResult> task) {
        a_2<TResult> listener;
        while ((listener = b()) != null) {
            listener.a(task);
        }
    }

    private synchronized a_2<TResult> b() {
        return a.poll();
    }
}
