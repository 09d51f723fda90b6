/*
 * Decides from the app's &lt;application&gt; meta-data whether stats go to Google and to Facebook,
 * and reads single meta-data strings. Both switch checks go through readSwitch, which treats a
 * missing key, a null context, unreadable application info or an unknown value type as on. So only
 * an explicit off value in the manifest stops a network.
 */
package com.velvibex.overseas.thirdstats.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velvibex.baselib.utils.LogCatU;

/**
 * Reads the stats switches from the app's manifest (&lt;application&gt; meta-data):
 * "mica_stats_up_google" and "mica_stats_up_facebook" (false / 0 turn a network off; absent means on).
 */
public class ThirdStatCheckU {

    public static final String META_UP_GOOGLE = "mica_stats_up_google";
    public static final String META_UP_FACEBOOK = "mica_stats_up_facebook";

    private ThirdStatCheckU() {
    }

    public static boolean isNeedUpGoogle(Context context) {
        return readSwitch(context, META_UP_GOOGLE);
    }

    public static boolean isNeedUpFacebook(Context context) {
        return readSwitch(context, META_UP_FACEBOOK);
    }

    /**
     * A string meta-data value of the app, or null when absent.
     */
    public static String getMetaDataString(Context context, String key) {
        Bundle metaData = appMetaData(context);
        if (metaData == null || !metaData.containsKey(key)) {
            return null;
        }
        Object value = metaData.get(key);
        // String.valueOf turns non-string meta-data into text, so a boolean true comes back as
        // "true" and an integer 5 as "5".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Value types are checked in order: Boolean as is, Number by its int value, String by its
     * trimmed text. For example " FALSE " and "0" give off, while "no" gives on.
     */
    private static boolean readSwitch(Context context, String key) {
        Bundle metaData = appMetaData(context);
        if (metaData == null || !metaData.containsKey(key)) {
            return true;
        }
        Object value = metaData.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates, so a float such as 0.5 counts as 0 and turns the network off.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            return !("false".equalsIgnoreCase(s) || "0".equals(s));
        }
        return true;
    }

    /**
     * Returns null for a null context or when the package's info cannot be found, and both callers
     * treat null like an absent key.
     */
    private static Bundle appMetaData(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogCatU.e("ThirdStatCheckU - no application info: " + e);
            return null;
        }
    }
}
