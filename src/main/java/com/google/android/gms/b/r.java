package com.google.android.gms.b;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

/**
 * Default implementation of {@link e_2}.
 */
final class r<TResult> extends e_2<TResult> {
    private final Object a;

    private final p<TResult> b;

    private boolean c;

    private TResult d;

    private Exception e;

    public r() {
        a = new Object();
        b = new p<>();
    }

    /**
     * Checks to see if the task is complete. Throws if the task is not complete.
     */
    private final void e() {
        Preconditions.checkState(c, "Task is not yet complete");
    }

    /**
     * Checks to see if the task is complete. Throws if it is already complete.
     */
    private final void f() {
        Preconditions.checkState(!c, "Task is already complete");
    }

    /**
     * Notifies listeners if the task has completed.
     */
    private final void g() {
        synchronized (a) {
            if (!c) {
                return;
            }
        }
        b.a(this);
    }

    @Override
    public final e_2<TResult> a(Executor executor,
                                a_2<TResult> listener) {
        b.a(new i(executor, listener));
        g();
        return this;
    }

    @Override
    public final e_2<TResult> a(Executor executor,
                                OnFailureListener listener) {
        b.a(new k(executor, listener));
        g();
        return this;
    }

    @Override
    public final e_2<TResult> a(Executor executor,
                                OnSuccessListener<? super TResult> listener) {
        b.a(new m(executor, listener));
        g();
        return this;
    }

    @Override
    public final <X extends Throwable> TResult a(Class<X> aClass) throws X {
        synchronized (a) {
            e();

            if (aClass.isInstance(e)) {
                throw aClass.cast(e);
            }

            if (e != null) {
                throw new RuntimeExecutionException(e);
            }

            return d;
        }
    }

    /**
     * Sets the error encountered by the task.
     *
     * @param exception the error encountered
     */
    public final void a(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");

        synchronized (a) {
            f();
            c = true;
            this.e = exception;
        }

        b.a(this);
    }

    /**
     * Sets the result of the task.
     *
     * @param result the result
     */
    public final void a(TResult result) {
        synchronized (a) {
            f();
            c = true;
            this.d = result;
        }

        b.a(this);
    }

    @Override
    public final boolean a() {
        synchronized (a) {
            return c;
        }
    }

    @Override
    public final boolean b() {
        synchronized (a) {
            return c && e == null;
        }
    }

    /**
     * Sets the error encountered by the task. If the task has already been completed, then nothing
     * is done.
     *
     * @param exception the error encountered
     * @return true if the error was set successfully
     */
    public final boolean b(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");

        synchronized (a) {
            if (c) {
                return false;
            }

            c = true;
            this.e = exception;
        }

        b.a(this);
        return true;
    }

    /**
     * Sets the result of the task. If the task has already been completed, then nothing is done.
     *
     * @param result the result
     * @return true if the result was set
     */
    public final boolean b(TResult result) {
        synchronized (a) {
            if (c) {
                return false;
            }

            c = true;
            this.d = result;
        }

        b.a(this);
        return true;
    }

    @Override
    public final TResult c() {
        synchronized (a) {
            e();

            if (e != null) {
                throw new RuntimeExecutionException(e);
            }

            return d;
        }
    }

    @Override
    public final Exception d() {
        synchronized (a) {
            return e;
        }
    }
}
