// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer Android SDK); a small stand-in, not AppsFlyer's code:
// keeps the dev key and the started state, and every event logged (host: recordedEvents /
// clearRecordedEvents, isStarted, getDevKey, isDebugLog), writing each to the log (tag "AppsFlyer").
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final List<Map.Entry<String, Map<String, Object>>> EVENTS = new ArrayList<>();

    private static class SingleHolder {
        static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    }

    private volatile String devKey;
    private volatile boolean started;
    private volatile boolean debugLog;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return SingleHolder.INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        Log.i(TAG, "init dev key " + (devKey == null || devKey.isEmpty() ? "(none)" : devKey));
        return this;
    }

    public void start(Context context) {
        started = true;
        Log.i(TAG, "start");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> copy = eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues);
        synchronized (EVENTS) {
            EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, copy));
        }
        Log.i(TAG, "logEvent " + eventName + " " + new TreeMap<>(copy));
    }

    public void setDebugLog(boolean shouldEnable) {
        debugLog = shouldEnable;
        Log.i(TAG, "setDebugLog " + shouldEnable);
    }

    /** Host: whether setDebugLog(true) is in force. */
    public boolean isDebugLog() {
        return debugLog;
    }

    /** Host: whether start was called. */
    public boolean isStarted() {
        return started;
    }

    /** Host: the dev key given to init, or null. */
    public String getDevKey() {
        return devKey;
    }

    /** Host: every event logged so far, {name, values}, oldest first. */
    public static List<Map.Entry<String, Map<String, Object>>> recordedEvents() {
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
