// Stand-in for the Facebook SDK's FacebookSdk: started with the application (the host does it at app start, as
// the SDK starts itself on a device); keeps the debug switch.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static volatile Context applicationContext;
    private static volatile boolean debugEnabled;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i("FacebookSdk", "logging " + behavior);
    }
}
