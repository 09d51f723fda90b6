package com.velvibex.overseas.micasdk.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;

/**
 * The SDK's interface to the game: the calls the game makes, the Application hooks and the game
 * activity's lifecycle callbacks, which the game activity forwards.
 */
public interface IOverseasBaseMicaSDK {

    //<editor-fold desc="game calls">
    void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback);

    void userAgreement();

    void login();

    void realNameAuth();

    void logout();

    void userCenter();

    void accountSwitch();

    void exitGame();

    void pay(ArrayMap<MTSPayParamKey, String> payParams);

    void changeSDKLanguage(String languageCode);

    void appReview(IOnAppReviewChoice appReviewChoice);

    void changeSDKServerForX(ArrayMap<MTSInitParamKey, String> paramMap);

    void requestPermissions(String[] permissionArr, boolean isNecessary);

    void getGameResUrls(String version);

    void getCollectRes(String uId);

    void openLogcat();

    void track(String eventId, ArrayMap<String, String> eventAttrsMap);
    //</editor-fold>

    //<editor-fold desc="Application hooks">
    void appAttachBaseContext(Context base);

    void appOnCreate(Context context);
    //</editor-fold>

    //<editor-fold desc="game activity lifecycle">
    void onCreate(Activity activity);

    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration configuration);

    /**
     * @param hasFocus     whether the game window has the focus now
     * @param isFirstFocus true only the first time the window gets the focus
     */
    void onWindowFocusChanged(boolean hasFocus, boolean isFirstFocus);
    //</editor-fold>
}
