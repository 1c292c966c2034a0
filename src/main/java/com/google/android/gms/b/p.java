package com.google.android.gms.b;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Written for this copy, which no library holds: the listeners of {@link r}, each run once when
 * the task is complete.
 */
final class p<TResult> {
    private final Queue<a_2<TResult>> listeners = new ArrayDeque<>();

    synchronized void a(a_2<TResult> listener) {
        listeners.add(listener);
    }

    void a(e_2<TResult> task) {
        a_2<TResult> listener;
        while ((listener = next()) != null) {
            listener.a(task);
        }
    }

    private synchronized a_2<TResult> next() {
        return listeners.poll();
    }
}
