// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks AAR); a small stand-in, not Google's
// code. The stand-ins only hand out tasks that are already complete (see Tasks); listeners are still called
// later, on the main looper, as the real ones are.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result; throws RuntimeExecutionException when the task failed. */
    public abstract TResult getResult();

    /** The result; throws the failure itself when it is an exceptionType, else RuntimeExecutionException. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();

    /** Calls listener on the main looper unless activity has stopped (finishing or destroyed) by then. */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

    /** Calls listener on the main looper. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
