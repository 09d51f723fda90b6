// Stand-in for Firebase Crashlytics' FirebaseCrashlytics: keeps every collection setting it is given (host:
// recordedCollectionSettings); collection is on until set otherwise.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static final List<Boolean> SETTINGS = new ArrayList<>();

    private volatile boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        synchronized (SETTINGS) {
            SETTINGS.add(enabled);
        }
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
