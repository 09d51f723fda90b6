/*
 * Checks how the bridge's stats calls fan out to the AppsFlyer, Firebase and Facebook SDK classes,
 * whose recorded events are read back here. It also checks how manifest meta-data switches two of
 * them off. A preset event goes to every enabled network under the same name and with the same
 * parameters. A custom event carries a map from network to event name and reaches only the
 * networks it names.
 */
package com.pelnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvibex.overseas.thirdstats.sdk.MicaAdSDK;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stats events to the AppsFlyer, Firebase and Facebook stand-ins. */
public class StatsTest extends GameTestBase {

    @Before
    public void forgetEvents() {
        // Runs before each test and again in the middle of one, because the recorded events are
        // held at class level and build up across calls.
        AppsFlyerLib.clearRecordedEvents();
        FirebaseAnalytics.clearRecordedEvents();
        AppEventsLogger.clearRecordedEvents();
    }

    /** The event names each network got, "af:…, google:…, facebook:…". */
    private static String received() {
        // Ordered by network, not by call time: all AppsFlyer names, then Firebase, then Facebook.
        // That is why google:g2 comes before facebook:f1 below.
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, ?> e : AppsFlyerLib.recordedEvents()) {
            names.add("af:" + e.getKey());
        }
        for (Map.Entry<String, ?> e : FirebaseAnalytics.recordedEvents()) {
            names.add("google:" + e.getKey());
        }
        for (Map.Entry<String, ?> e : AppEventsLogger.recordedEvents()) {
            names.add("facebook:" + e.getKey());
        }
        return String.join(", ", names);
    }

    @Test
    public void presetAndCustomEventsReachTheirNetworksAndDebugModeTurnsOn() {
        host.exec("MTSDKHelper.statsEventPreSet level_up {\"level\":\"5\"}");
        assertEquals("af:level_up, google:level_up, facebook:level_up", received());
        assertEquals("5", AppsFlyerLib.recordedEvents().get(0).getValue().get("level"));
        assertEquals("5", FirebaseAnalytics.recordedEvents().get(0).getValue().getString("level"));
        assertEquals("5", AppEventsLogger.recordedEvents().get(0).getValue().getString("level"));

        forgetEvents();
        // An empty preset name, and a custom call with an empty name map, each send nothing at
        // all.
        host.exec("MTSDKHelper.statsEventPreSet \"\" {\"level\":\"5\"}");
        host.exec("MTSDKHelper.statsEventCustomSet {} {\"k\":\"v\"}");
        assertEquals("", received());

        host.exec("MTSDKHelper.statsEventCustomSet {\"af\":\"a1\",\"google\":\"g1\",\"facebook\":\"f1\"} {\"k\":\"v\"}");
        // A custom event with null parameters is still sent, here only to Firebase.
        host.exec("MTSDKHelper.statsEventCustomSet {\"google\":\"g2\"} null");
        assertEquals("af:a1, google:g1, google:g2, facebook:f1", received());

        // openDebugMode turns on debug logging in both AppsFlyer and the Facebook SDK.
        MicaAdSDK.getInstance().openDebugMode();
        assertTrue(AppsFlyerLib.getInstance().isDebugLog());
        assertTrue(FacebookSdk.isDebugEnabled());
    }

    @Test
    public void theManifestFlagsTurnFirebaseAndFacebookOffButNeverAppsFlyer() {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the installed app's meta-data in place. Both the string "false" and the int 0
        // switch a network off.
        android.os.Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("mica_stats_up_google", "false");
        // init must run again after each change for the flag to apply. Events already recorded
        // stay, so the second check still lists af:e1 and facebook:e1.
        MicaAdSDK.getInstance().init(app);
        host.exec("MTSDKHelper.statsEventPreSet e1 null");
        assertEquals("af:e1, facebook:e1", received());

        meta.putInt("mica_stats_up_facebook", 0);
        MicaAdSDK.getInstance().init(app);
        host.exec("MTSDKHelper.statsEventPreSet e2 null");
        assertEquals("af:e1, af:e2, facebook:e1", received());
    }
}
