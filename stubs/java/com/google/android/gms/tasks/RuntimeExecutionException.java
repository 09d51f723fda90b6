// Stand-in for com.google.android.gms.tasks.RuntimeExecutionException (play-services-tasks AAR); a small
// stand-in: thrown by Task.getResult() when the task failed, wrapping the failure.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
