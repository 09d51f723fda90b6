package com.velvibex.overseas.thirdstats.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;

import java.util.Map;

/**
 * Hands stats events to Facebook app events (values as string params). Needs the Facebook app id in the
 * manifest; without it the event is dropped and logged.
 */
public class FacebookTracking {

    private FacebookTracking() {
    }

    /**
     * isPreSet: the name is one of the preset event names (else a custom one); it only shows in the log.
     */
    public static void logEvent(Context context, String eventName, boolean isPreSet, ArrayMap<String, String> eventValues) {
        Bundle params = new Bundle();
        if (eventValues != null) {
            for (Map.Entry<String, String> e : eventValues.entrySet()) {
                params.putString(e.getKey(), e.getValue());
            }
        }
        LogU.d("FacebookTracking - logEvent " + (isPreSet ? "preset" : "custom") + " eventName = " + eventName + "; params = " + params);
        try {
            AppEventsLogger.newLogger(context).logEvent(eventName, params);
        } catch (FacebookException e) {
            LogCatU.e("FacebookTracking - logEvent dropped: " + e.getMessage());
        }
    }

    public static void openDebugMode() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }
}
