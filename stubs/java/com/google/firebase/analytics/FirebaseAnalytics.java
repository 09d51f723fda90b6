// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics AAR); a small stand-in,
// not Google's code: every event logged is kept (host: recordedEvents / clearRecordedEvents) and written to
// the log (tag "FirebaseAnalytics").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final List<Map.Entry<String, Bundle>> EVENTS = new ArrayList<>();
    private static volatile FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (EVENTS) {
            EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(name, copy));
        }
        StringBuilder sb = new StringBuilder("{");
        for (String k : new TreeSet<>(copy.keySet())) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(k).append('=').append(copy.get(k));
        }
        Log.i(TAG, "logEvent " + name + " " + sb.append('}'));
    }

    /** Host: every event logged so far, {name, params}, oldest first. */
    public static List<Map.Entry<String, Bundle>> recordedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Host: forgets the events recorded so far. */
    public static void clearRecordedEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
