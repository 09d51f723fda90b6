package com.velvibex.overseas.thirdstats.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvibex.baselib.utils.LogU;

import java.util.Map;

/**
 * Hands stats events to Firebase Analytics (values as string params).
 */
public class FirebaseTracking {

    private FirebaseTracking() {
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
        LogU.d("FirebaseTracking - logEvent " + (isPreSet ? "preset" : "custom") + " eventName = " + eventName + "; params = " + params);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }
}
