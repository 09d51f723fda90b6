package com.velvibex.overseas.thirdstats.appsflyer;

import android.content.Context;
import android.util.ArrayMap;

import com.appsflyer.AppsFlyerLib;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.thirdstats.tools.ThirdStatCheckU;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands stats events to AppsFlyer. The dev key comes from the manifest meta-data
 * "mica_stats_appsflyer_dev_key".
 */
public class AppsFlyerTracking {

    public static final String META_DEV_KEY = "mica_stats_appsflyer_dev_key";

    private AppsFlyerTracking() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String devKey = ThirdStatCheckU.getMetaDataString(app, META_DEV_KEY);
        if (StringU.isNullOrEmpty(devKey)) {
            // Started anyway; events are still handed to the SDK.
            LogCatU.w("AppsFlyerTracking - init: no dev key in meta-data " + META_DEV_KEY);
        }
        AppsFlyerLib.getInstance().init(devKey, null, app);
        AppsFlyerLib.getInstance().start(app);
        LogCatU.i("AppsFlyerTracking - init done");
    }

    /**
     * isPreSet: the name is one of the preset event names (else a custom one); it only shows in the log.
     */
    public static void logEvent(Context context, String eventName, boolean isPreSet, ArrayMap<String, String> eventValues) {
        Map<String, Object> values = new HashMap<>();
        if (eventValues != null) {
            values.putAll(eventValues);
        }
        LogU.d("AppsFlyerTracking - logEvent " + (isPreSet ? "preset" : "custom") + " eventName = " + eventName + "; values = " + values);
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    public static void openDebugMode() {
        AppsFlyerLib.getInstance().setDebugLog(true);
    }
}
