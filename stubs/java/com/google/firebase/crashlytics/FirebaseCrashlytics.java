// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics AAR); a small
// stand-in, not Google's code: records the collection setting it is given (host: recordedCollectionSettings)
// and logs it (tag "FirebaseCrashlytics"). Collection is on until set otherwise, as by default.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final List<Boolean> SETTINGS = new ArrayList<>();

    private static class SingleHolder {
        static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    }

    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return SingleHolder.INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        synchronized (SETTINGS) {
            SETTINGS.add(enabled);
        }
        Log.i(TAG, "setCrashlyticsCollectionEnabled " + enabled);
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    /** Host: every value given to setCrashlyticsCollectionEnabled, oldest first. */
    public static List<Boolean> recordedCollectionSettings() {
        synchronized (SETTINGS) {
            return new ArrayList<>(SETTINGS);
        }
    }
}
