/*
 * Forwards game analytics events to the AppsFlyer, Firebase and Facebook trackers through one
 * shared instance. init sets up AppsFlyer and reads two switches from the context. Those switches
 * later decide whether Firebase and Facebook receive preset events. statsEventPreSet sends one
 * event name to every enabled tracker. statsEventCustomSet instead reads a separate name for each
 * tracker from a map. Exceptions thrown inside the tracker calls are caught and logged rather than
 * passed to the caller.
 */
package com.velvibex.overseas.thirdstats.sdk;

import android.content.Context;
import android.util.ArrayMap;

import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.thirdstats.appsflyer.AppsFlyerTracking;
import com.velvibex.overseas.thirdstats.facebook.FacebookTracking;
import com.velvibex.overseas.thirdstats.firebase.FirebaseTracking;
import com.velvibex.overseas.thirdstats.sdk.base.IOverseasBaseMicaAdSDK;
import com.velvibex.overseas.thirdstats.tools.ThirdStatCheckU;

public class MicaAdSDK implements IOverseasBaseMicaAdSDK {

    /**
     * Both switches start as true, so events sent before init also reach Firebase and Facebook;
     * init overwrites them.
     */
    private boolean isNeedUpGoogle = true;
    private boolean isNeedUpFacebook = true;

    private MicaAdSDK() {

    }

    public static MicaAdSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * The holder class loads only on the first getInstance call, so the instance is created lazily
     * and exactly once through JVM class initialization.
     */
    private static class SingleHolder {
        private static final MicaAdSDK INSTANCE = new MicaAdSDK();
    }

    public void init(Context context) {
        // An AppsFlyer setup failure is only logged, and init still goes on to read both switches.
        try {
            AppsFlyerTracking.init(context);
        } catch (Exception e) {
            LogCatU.e("MicaAdSDK - init: e = " + e);
        }
        isNeedUpGoogle = ThirdStatCheckU.isNeedUpGoogle(context);
        isNeedUpFacebook = ThirdStatCheckU.isNeedUpFacebook(context);
        LogCatU.i("MicaAdSDK - init: isNeedUpGoogle = " + isNeedUpGoogle + "; isNeedUpFacebook = " + isNeedUpFacebook);
    }

    @Override
    public void statsEventPreSet(Context context, String eventName, ArrayMap<String, String> eventValues) {
        LogU.d("MicaAdSDK - statsEventPreSet  eventName = " + eventName + "; eventValues = " + (eventValues == null ? "null" : eventValues.toString()));
        LogCatU.i("MicaAdSDK - statsEventPreSet  eventName = " + eventName);
        LogCatU.i("MicaAdSDK - statsEventPreSet: isNeedUpGoogle = " + isNeedUpGoogle + "; isNeedUpFacebook = " + isNeedUpFacebook);
        if (StringU.isNullOrEmpty(eventName)) {
            LogU.e("eventName isNullOrEmpty");
            return;
        }
        // AppsFlyer gets every non-empty event, and only Firebase and Facebook depend on the
        // switches. A throw from one tracker skips the later ones: if Firebase throws, Facebook is
        // not called.
        try {
            AppsFlyerTracking.logEvent(context, eventName, true, eventValues);
            if (isNeedUpGoogle) {
                LogCatU.i("MicaAdSDK - statsEventPreSet  FirebaseTracking.logEvent");
                FirebaseTracking.logEvent(context, eventName, true, eventValues);
            }
            if (isNeedUpFacebook) {
                LogCatU.i("MicaAdSDK - statsEventPreSet  FacebookTracking.logEvent");
                FacebookTracking.logEvent(context, eventName, true, eventValues);
            }

        } catch (Exception e) {
            LogCatU.e("MicaAdSDK - statsEventPreSet: e = " + e);
        }
    }

    @Override
    public void statsEventCustomSet(Context context, ArrayMap<String, String> eventNames, ArrayMap<String, String> eventValues) {
        LogU.d("MicaAdSDK - statsEventCustomSet eventNames = " + (eventNames == null ? "null" : eventNames.toString())
                + "; eventValues = " + (eventValues == null ? "null" : eventValues.toString()));
        LogCatU.i("MicaAdSDK - statsEventCustomSet eventNames = " + (eventNames != null ? eventNames.toString() : "null"));
        if (eventNames == null || eventNames.isEmpty()) {
            LogU.e("eventNames isNullOrEmpty");
            return;
        }
        try {
            // This path ignores the two switches, and a tracker is called only when its key holds
            // a non-empty name. For example, {"af":"buy","facebook":"fb_buy"} reaches AppsFlyer
            // and Facebook but skips Firebase.
            String eventNameAF = eventNames.get("af");
            if (StringU.isNotNullOrEmpty(eventNameAF)) {
                AppsFlyerTracking.logEvent(context, eventNameAF, false, eventValues);
            }

            String eventNameGoogle = eventNames.get("google");
            if (StringU.isNotNullOrEmpty(eventNameGoogle)) {
                FirebaseTracking.logEvent(context, eventNameGoogle, false, eventValues);
            }

            String eventNameFacebook = eventNames.get("facebook");
            if (StringU.isNotNullOrEmpty(eventNameFacebook)) {
                FacebookTracking.logEvent(context, eventNameFacebook, false, eventValues);
            }

        } catch (Exception e) {
            LogCatU.e("MicaAdSDK - statsEventCustomSet: e = " + e);
        }
    }

    @Override
    public void openDebugMode() {
        LogCatU.i("MicaAdSDK - openDebugMode");
        try {
            // Firebase gets no debug call here, and Facebook gets one only when its switch is on.
            AppsFlyerTracking.openDebugMode();
            if (isNeedUpFacebook) {
                LogCatU.i("MicaAdSDK - FacebookTracking.openDebugMode");
                FacebookTracking.openDebugMode();
            }
        } catch (Exception e) {
            LogCatU.e("MicaAdSDK - openDebugMode: e = " + e);
        }
    }
}
