package com.google.android.gms.b;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Written for this copy, which no library holds: the listeners of {@link TaskImpl}, each run once
 * when the task is complete.
 */
final class CompletionListenerQueue<TResult> {
    private final Queue<OnCompleteListener<TResult>> listeners = new ArrayDeque<>();

    synchronized void add(OnCompleteListener<TResult> listener) {
        listeners.add(listener);
    }

    void flush(Task<TResult> task) {
        OnCompleteListener<TResult> listener;
        while ((listener = next()) != null) {
            listener.onComplete(task);
        }
    }

    private synchronized OnCompleteListener<TResult> next() {
        return listeners.poll();
    }
}
