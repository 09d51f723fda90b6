/*
 * Lets Android create XGameApplication and XGameActivity itself through Robolectric's lazy
 * application, then checks what the startup installed. startProgram first undoes process-wide
 * state left by earlier test classes, so the assertions can only pass if this start set it again.
 */
package com.pelnera.net;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velvibex.baselib.base.app.CrashHandler;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Android creates XGameApplication and XGameActivity. */
@LazyApplication(LazyLoad.ON)
public class AppStartTest extends GameTestBase {

    /** Undoes what earlier test classes' applications did, then lets Android create this test's. */
    @Before
    @Override
    public void startProgram() throws Exception {
        // Clearing the default handler means the instanceof CrashHandler check proves that this
        // start installed one.
        Thread.setDefaultUncaughtExceptionHandler(null);
        resetSingleton(AppsFlyerLib.class);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        // The parent resets the SDK singletons and starts the host, which creates the application
        // and game activity.
        super.startProgram();
    }

    @Test
    public void appStartRunsTheSdkHooksAndHandsTheGameActivityToTheSdk() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(AppsFlyerLib.getInstance().isStarted());
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        // call reaches the SDK's private getGameActivity by reflection.
        assertSame(host.gameActivity(), call(InterfaceImpl.getInstance(), "getGameActivity"));
    }
}
