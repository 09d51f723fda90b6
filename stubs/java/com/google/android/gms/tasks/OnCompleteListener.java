// Stand-in for com.google.android.gms.tasks.OnCompleteListener (play-services-tasks AAR); a small stand-in.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
