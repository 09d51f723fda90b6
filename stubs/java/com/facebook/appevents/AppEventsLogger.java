// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook Android SDK, facebook-core); a small
// stand-in, not Meta's code. newLogger needs the SDK initialized (manifest app id, see FacebookSdk), as the
// real one. Every event logged is kept (host: recordedEvents / clearRecordedEvents) and written to the log
// (tag "AppEventsLogger").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static final List<Map.Entry<String, Bundle>> EVENTS = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        FacebookSdk.sdkInitializedOrThrow(context);
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle copy = parameters == null ? new Bundle() : new Bundle(parameters);
        synchronized (EVENTS) {
            EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, copy));
        }
        Log.i(TAG, "logEvent " + eventName + " " + describe(copy) + " app " + FacebookSdk.getApplicationId());
    }

    /** Host: every event logged so far, {name, parameters}, oldest first. */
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

    private static String describe(Bundle b) {
        StringBuilder sb = new StringBuilder("{");
        for (String k : new TreeSet<>(b.keySet())) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(k).append('=').append(b.get(k));
        }
        return sb.append('}').toString();
    }
}
