// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK, facebook-core); a small stand-in, not Meta's
// code. As the real SDK initializes itself when the app starts, this one initializes itself the first time
// it is asked (isInitialized, or any Facebook call given a Context) from the application's manifest
// <meta-data android:name="com.facebook.sdk.ApplicationId" android:value="..."/> (an "fb" prefix is dropped;
// a bare number is refused, as the real SDK refuses it). Without that meta-data the SDK stays uninitialized.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {

    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    private static final String TAG = "FacebookSdk";

    private static volatile boolean initialized;
    private static volatile Context applicationContext;
    private static volatile String applicationId;
    private static volatile boolean debugEnabled;
    private static final Set<LoggingBehavior> LOGGING_BEHAVIORS = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    /** Initializes from context's application manifest; throws FacebookException when it has no app id. */
    public static synchronized void sdkInitialize(Context context) {
        if (initialized) {
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String appId = readApplicationId(app);
        if (appId == null || appId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set in the AndroidManifest.xml or set by calling FacebookSdk.setApplicationId before initializing the sdk.");
        }
        applicationContext = app;
        applicationId = appId;
        initialized = true;
        Log.i(TAG, "Facebook SDK initialized, app id " + appId);
    }

    public static boolean isInitialized() {
        if (!initialized) {
            autoInitialize(null);
        }
        return initialized;
    }

    /** The stand-in's automatic start: from context, or else from the running application. */
    static void autoInitialize(Context context) {
        if (initialized) {
            return;
        }
        try {
            Context c = context;
            if (c == null) {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                c = app instanceof Context ? (Context) app : null;
            }
            if (c != null) {
                sdkInitialize(c);
            }
        } catch (Throwable e) {
            Log.w(TAG, "Facebook SDK auto-init failed: " + e.getMessage());
        }
    }

    /** Initializes from context if needed; throws FacebookSdkNotInitializedException when that is impossible. */
    public static void sdkInitializedOrThrow(Context context) {
        autoInitialize(context);
        if (!initialized) {
            throw new FacebookSdkNotInitializedException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        Log.i(TAG, "setIsDebugEnabled " + enabled);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (LOGGING_BEHAVIORS) {
            LOGGING_BEHAVIORS.add(behavior);
        }
        Log.i(TAG, "addLoggingBehavior " + behavior);
    }

    /** True when debug is on and the behaviour was added. */
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        synchronized (LOGGING_BEHAVIORS) {
            return debugEnabled && LOGGING_BEHAVIORS.contains(behavior);
        }
    }

    private static String readApplicationId(Context app) {
        try {
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle md = ai.metaData;
            Object value = md == null ? null : md.get(APPLICATION_ID_PROPERTY);
            if (value instanceof String) {
                String s = (String) value;
                return s.toLowerCase().startsWith("fb") ? s.substring(2) : s;
            }
            if (value instanceof Number) {
                throw new FacebookException("App Ids cannot be directly placed in the manifest. They must be prefixed by 'fb' or be placed in the string resource file.");
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
