package com.velvibex.baselib.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Activity checks.
 */
public final class ActivityU {

    private ActivityU() {
    }

    /**
     * @return true when the activity exists and is neither finishing nor destroyed (so a dialog may
     * be shown on it and callbacks may touch it)
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Same as {@link #isActivityValid(Activity)} for a weakly held activity (false when collected).
     */
    public static boolean isActivityValid(WeakReference<? extends Activity> wrActivity) {
        return wrActivity != null && isActivityValid(wrActivity.get());
    }
}
