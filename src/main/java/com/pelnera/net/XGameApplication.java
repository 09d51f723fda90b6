/*
 * Application subclass that passes the base context and then the created application to the
 * imported SDK singletons, initializes the ad SDK, and turns on Crashlytics crash collection.
 */
package com.pelnera.net;

import android.app.Application;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.overseas.thirdstats.sdk.MicaAdSDK;

public class XGameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MicaSDK.getInstance().appAttachBaseContext(base);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        MicaSDK.getInstance().appOnCreate(this);
        MicaAdSDK.getInstance().init(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }
}
