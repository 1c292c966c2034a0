package com.google.android.gms.b;

/**
 * Written for this copy, which no library holds: the listener called when an {@link e_2}
 * completes, as OnCompleteListener is for the library's Task (OnCompleteListener itself takes the
 * library's Task, which e_2 is not).
 */
public interface a_2<TResult> {
    void a(e_2<TResult> task);
}
