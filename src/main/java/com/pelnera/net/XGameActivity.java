/*
 * Runs the game's Unity player activity and forwards each lifecycle, result, intent, permission,
 * configuration and focus callback to the shared MicaSDK instance. Apart from onDestroy, each
 * override lets the Unity superclass handle the callback before the SDK sees it. The only state
 * kept is whether the window has ever gained focus, so the SDK can tell the first focus from later
 * ones.
 */
package com.pelnera.net;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;

/**
 * The game's activity: Unity's player activity, handing each lifecycle callback on to the SDK.
 */
public class XGameActivity extends UnityPlayerActivity {

    /**
     * Whether the window has had the focus before (the SDK is told the first time).
     */
    private boolean hadFocus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MicaSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MicaSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MicaSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MicaSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MicaSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MicaSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        // The order is reversed here, so the SDK is told while Unity's superclass has not yet torn
        // the activity down.
        MicaSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MicaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent the activity was first started
        // with, not the newest one.
        setIntent(intent);
        MicaSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MicaSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MicaSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Example: the first gain gives true and sets the flag. A later loss gives false, and a
        // later gain also gives false. The flag is never cleared, so only a new activity instance
        // reports a first focus again.
        boolean isFirstFocus = hasFocus && !hadFocus;
        if (hasFocus) {
            hadFocus = true;
        }
        MicaSDK.getInstance().onWindowFocusChanged(hasFocus, isFirstFocus);
    }
}
