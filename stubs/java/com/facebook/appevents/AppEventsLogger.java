// Stand-in for the Facebook SDK's AppEventsLogger: keeps every event logged (host: recordedEvents /
// clearRecordedEvents) and writes it to the log (tag "AppEventsLogger").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {

    private static final List<Map.Entry<String, Bundle>> EVENTS = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (EVENTS) {
            EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, new Bundle(parameters)));
        }
        Log.i("AppEventsLogger", eventName + " " + parameters);
    }

    /** Host: every event logged, {name, parameters}, oldest first. */
    public static List<Map.Entry<String, Bundle>> recordedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Host: forgets the events logged so far. */
    public static void clearRecordedEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
