package com.velvibex.baselib.base.app;

import android.content.Context;
import android.util.Log;

import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;

/**
 * App-wide handler of uncaught exceptions: logs the crash, then hands it on to the handler that was
 * the default before this one (on Android the system's, which reports and ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context appContext;
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean previousCaptured;

    private CrashHandler() {
    }

    private static class SingleHolder {
        static final CrashHandler INSTANCE = new CrashHandler();
    }

    /**
     * @return the handler; on the first call it remembers the current default handler to hand
     * crashes on to (call it before installing the result with setDefaultUncaughtExceptionHandler)
     */
    public static CrashHandler getInstance(Context context) {
        CrashHandler handler = SingleHolder.INSTANCE;
        handler.init(context);
        return handler;
    }

    private synchronized void init(Context context) {
        if (appContext == null && context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        if (!previousCaptured) {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            previousHandler = current == this ? null : current;
            previousCaptured = true;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String where = "uncaught exception in thread " + (thread == null ? "?" : thread.getName())
                + (appContext == null ? "" : " of " + appContext.getPackageName());
        String report = where + ": " + Log.getStackTraceString(throwable);
        LogU.e("%s", report);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        } else {
            // nobody else reports it: the flow log has it too
            LogCatU.e(report);
        }
    }
}
