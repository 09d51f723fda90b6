package com.pelnera.net;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;
import com.velvibex.baselib.base.app.CrashHandler;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

import org.junit.Test;

/** Job 1: Android creates XGameApplication and XGameActivity. */
public class AppStartTest extends GameTestBase {

    @Test
    public void appStartRunsTheSdkHooksAndHandsTheGameActivityToTheSdk() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(AppsFlyerLib.getInstance().isStarted());
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertSame(host.gameActivity(), UnityPlayer.currentActivity);
        assertSame(host.gameActivity(), call(InterfaceImpl.getInstance(), "getGameActivity"));
    }
}
