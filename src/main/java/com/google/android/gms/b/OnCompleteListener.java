package com.google.android.gms.b;

/**
 * Written for this copy, which no library holds: the listener called when a {@link Task} of this
 * package completes, as the library's OnCompleteListener is for the library's Task (that one takes
 * the library's Task, which this Task is not).
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
