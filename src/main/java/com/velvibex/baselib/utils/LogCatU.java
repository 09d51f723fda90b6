package com.velvibex.baselib.utils;

import android.util.Log;

/**
 * Short flow log of the SDK (what it is doing, in which step), separate from {@link LogU}.
 * Silent until {@link #isOpenLog} is set.
 */
public final class LogCatU {

    /** off by default; the SDK turns it on with openLogcat */
    public static boolean isOpenLog = false;

    private static final String TAG = "mica_sdk_flow";

    private LogCatU() {
    }

    public static void i(String msg) {
        if (isOpenLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (isOpenLog) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (isOpenLog) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isOpenLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
