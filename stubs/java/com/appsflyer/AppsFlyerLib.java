// Stand-in for AppsFlyer's AppsFlyerLib: keeps whether it was started, the debug switch and every event
// logged (host: isStarted, isDebugLog, recordedEvents / clearRecordedEvents), writing each to the log (tag
// "AppsFlyer").
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final List<Map.Entry<String, Map<String, Object>>> EVENTS = new ArrayList<>();

    private volatile boolean started;
    private volatile boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        Log.i("AppsFlyer", "dev key " + devKey);
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        synchronized (EVENTS) {
            EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, new HashMap<>(eventValues)));
        }
        Log.i("AppsFlyer", eventName + " " + eventValues);
    }

    public void setDebugLog(boolean on) {
        debugLog = on;
    }

    /** Host: whether setDebugLog(true) is in force. */
    public boolean isDebugLog() {
        return debugLog;
    }

    /** Host: whether start was called. */
    public boolean isStarted() {
        return started;
    }

    /** Host: every event logged, {name, values}, oldest first. */
    public static List<Map.Entry<String, Map<String, Object>>> recordedEvents() {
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
