/*
 * Gives the game a single entry object whose interface methods (game calls, Application hooks and
 * activity lifecycle callbacks) pass their arguments unchanged to the InterfaceImpl singleton;
 * this class keeps no state of its own. The one method outside the interface, getUserToken, does
 * not go through InterfaceImpl but reads the saved logged-in user through UserHelper. Each
 * forwarder looks up InterfaceImpl anew, so it adds no ordering rules of its own on top of
 * InterfaceImpl's.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.base.IOverseasBaseMicaSDK;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;

/**
 * The SDK's facade for the game: every call is handed on to InterfaceImpl.
 */
public class MicaSDK implements IOverseasBaseMicaSDK {

    /**
     * Private so the only instance is the one SingleHolder creates, built on the first getInstance
     * call by the JVM's class initialization, which also makes that creation thread-safe.
     */
    private MicaSDK() {
    }

    private static class SingleHolder {
        static final MicaSDK INSTANCE = new MicaSDK();
    }

    public static MicaSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Looked up on every call instead of cached in a field, so each forwarder reaches whatever
     * InterfaceImpl.getInstance returns at that moment.
     */
    private static InterfaceImpl impl() {
        return InterfaceImpl.getInstance();
    }

    /**
     * The saved token of the logged-in user, "" when logged out.
     */
    public String getUserToken(Activity activity) {
        // A null activity returns "" at once; UserHelper.getUser would also give null for a null
        // Context, which getToken turns into "".
        if (activity == null) {
            return "";
        }
        // Reads the "cur_user" JSON from the "mts_sdk_user" preferences and takes its token, so
        // the result reflects the last saveUser or clearUser, not a server check.
        String token = UserHelper.getInstance().getToken(activity);
        return token == null ? "" : token;
    }

    //<editor-fold desc="game calls">
    @Override
    public void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback) {
        impl().init(activity, initParams, mtsCallback);
    }

    @Override
    public void userAgreement() {
        impl().userAgreement();
    }

    @Override
    public void login() {
        impl().login();
    }

    @Override
    public void realNameAuth() {
        impl().realNameAuth();
    }

    @Override
    public void logout() {
        impl().logout();
    }

    @Override
    public void userCenter() {
        impl().userCenter();
    }

    @Override
    public void accountSwitch() {
        impl().accountSwitch();
    }

    @Override
    public void exitGame() {
        impl().exitGame();
    }

    @Override
    public void pay(ArrayMap<MTSPayParamKey, String> payParams) {
        impl().pay(payParams);
    }

    @Override
    public void changeSDKLanguage(String languageCode) {
        impl().changeSDKLanguage(languageCode);
    }

    @Override
    public void appReview(IOnAppReviewChoice appReviewChoice) {
        impl().appReview(appReviewChoice);
    }

    @Override
    public void changeSDKServerForX(ArrayMap<MTSInitParamKey, String> paramMap) {
        impl().changeSDKServerForX(paramMap);
    }

    @Override
    public void requestPermissions(String[] permissionArr, boolean isNecessary) {
        impl().requestPermissions(permissionArr, isNecessary);
    }

    @Override
    public void getGameResUrls(String version) {
        impl().getGameResUrls(version);
    }

    @Override
    public void getCollectRes(String uId) {
        impl().getCollectRes(uId);
    }

    @Override
    public void openLogcat() {
        impl().openLogcat();
    }

    @Override
    public void track(String eventId, ArrayMap<String, String> eventAttrsMap) {
        impl().track(eventId, eventAttrsMap);
    }
    //</editor-fold>

    //<editor-fold desc="Application hooks">
    @Override
    public void appAttachBaseContext(Context base) {
        impl().appAttachBaseContext(base);
    }

    @Override
    public void appOnCreate(Context context) {
        impl().appOnCreate(context);
    }
    //</editor-fold>

    //<editor-fold desc="game activity lifecycle">
    @Override
    public void onCreate(Activity activity) {
        // Only this lifecycle hook carries the Activity; the later ones (onStart through
        // onWindowFocusChanged) pass no activity, only their own arguments.
        impl().onCreate(activity);
    }

    @Override
    public void onStart() {
        impl().onStart();
    }

    @Override
    public void onResume() {
        impl().onResume();
    }

    @Override
    public void onRestart() {
        impl().onRestart();
    }

    @Override
    public void onPause() {
        impl().onPause();
    }

    @Override
    public void onStop() {
        impl().onStop();
    }

    @Override
    public void onDestroy() {
        impl().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode, resultCode and data go through unchanged; any matching of request codes
        // happens in InterfaceImpl.
        impl().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        impl().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        impl().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        impl().onConfigurationChanged(configuration);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, boolean isFirstFocus) {
        impl().onWindowFocusChanged(hasFocus, isFirstFocus);
    }
    //</editor-fold>
}
