// Stand-in for Firebase Crashlytics' FirebaseCrashlytics: keeps and logs the collection setting it is given;
// collection is on until set otherwise.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i("Crashlytics", "collection " + (enabled ? "on" : "off"));
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }
}
