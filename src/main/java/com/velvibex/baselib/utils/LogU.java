package com.velvibex.baselib.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The SDK's debug log. Silent until {@link #isOpenLog} is set (openLogcat); the tag is set once by
 * {@link #init(String)}. d/e take an optional String.format pattern: the message is formatted only
 * when arguments are given, so a plain message may contain '%'.
 */
public final class LogU {

    /** off by default; the SDK turns it on with openLogcat */
    public static boolean isOpenLog = false;

    private static String tag = "LogU";

    private LogU() {
    }

    public static void init(String logTag) {
        if (logTag != null && !logTag.isEmpty()) {
            tag = logTag;
        }
    }

    public static void d(String msg, Object... args) {
        if (!isOpenLog) {
            return;
        }
        Log.d(tag, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        if (!isOpenLog) {
            return;
        }
        Log.e(tag, format(msg, args));
    }

    public static void w(String msg) {
        if (!isOpenLog) {
            return;
        }
        Log.w(tag, String.valueOf(msg));
    }

    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (IllegalFormatException e) {
            // a bad pattern still shows its text and values
            return msg + " " + Arrays.toString(args);
        }
    }
}
