/*
 * Serves as the single entry point a game calls for SDK setup, account actions, payment, language
 * and Activity lifecycle events, and holds the game Activity only through a weak reference. init
 * stores the Activity, params and game callback, applies the language, validates and formats the
 * params, and fetches configs once. It then passes a privacy gate before realInit fetches configs
 * again and reports INIT_SUCCESS or INIT_FAIL. Every internal event goes through the
 * getSdkCallback wrapper, which does SDK bookkeeping (payment setup, login state,
 * duplicate-success filtering) before forwarding to the game's callback. User-facing actions such
 * as login, logout, pay and appReview post to the UI thread, share one debounce, and start a
 * retried realInit instead of acting when initialization has not succeeded.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.velvibex.baselib.base.app.CrashHandler;
import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.share.SharedPfBase;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.cache.SDKRuntimeCache;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.ApiClientVersion;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.base.IOverseasBaseMicaSDK;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;
import com.velvibex.overseas.micasdk.ui.pay.PayHelper;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolAct;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolActVer2;

import java.lang.ref.WeakReference;

/**
 * 通用SDK接口实现抽取的实现类
 */
public class InterfaceImpl implements IOverseasBaseMicaSDK {

    /**
     * 是否初始化成功
     */
    private boolean initSuccess = false;
    /**
     * 游戏的Activity对象的弱引用
     */
    private WeakReference<Activity> wrActivity;
    /**
     * 游戏的初始化参数
     */
    private ArrayMap<MTSInitParamKey, String> mInitParams;
    /**
     * 游戏方的MTSCallback对象
     */
    protected MTSCallback mMtsGameCallback;
    /**
     * sdk内部使用的MTSCallback对象，该mtsCallback会对游戏方的mMtsGameCallback进行包装，在其回调方法处理完平台内部逻辑后，对游戏方的mMtsGameCallback进行回调
     */
    private MTSCallback sdkCallback;
    /**
     * 是否已经返回过初始化成功事件给游戏，如果是，则不再重复处理初始化成功或失败事件
     */
    private boolean isInitSuccHadReturnedToGame;
    /**
     * 设备方向变化时重设语言的监听类
     */
    private LocaleLanguageTool.MyOrientationDetectorForResetLanguage myOrientationDetector;
    /**
     * 是否在onNewIntent(...)方法调用实时显示隐私政策弹窗
     */
    private boolean isInOnNewIntentUserProtocolUICanShow;

    /**
     * Minimum gap in milliseconds between two accepted calls of the debounced actions.
     * checkIsRepeatClick uses a strict less-than, so a gap of exactly 1000 ms is accepted.
     */
    private static final int LIMIT_TIME_MS = 1000;
    /**
     * Time of the last accepted call, shared by every debounced action, so a login followed by a
     * pay less than a second later drops the pay. It starts at 0, which makes the first call's gap
     * far larger than the limit, so that call is always accepted.
     */
    long lastMS = 0;
    /**
     * Set by appReview just before the review page opens and read back only through
     * getmOnAppReviewChoice; it keeps the last value passed in.
     */
    private IOnAppReviewChoice mOnAppReviewChoice;

    public IOnAppReviewChoice getmOnAppReviewChoice() {
        return mOnAppReviewChoice;
    }

    /**
     * Lazily builds a fallback map when init has not stored params yet, so callers such as
     * showUserPrivacyProtocolAct can read keys without a null check. The fallback channel id "-1"
     * is numeric and parses to -1. After init runs, mInitParams is the game's own map, already
     * formatted in place by checkInitParamsFail.
     */
    public ArrayMap<MTSInitParamKey, String> getmInitParams() {
        if (mInitParams == null) {
            mInitParams = new ArrayMap<>();

            mInitParams.put(MTSInitParamKey.GAME_NAME, "");
            mInitParams.put(MTSInitParamKey.GAME_CHANNEL_ID, "-1");
            mInitParams.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_OTHER_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_PAY_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, "https://www/");
            // Logged only when the fallback is built; later calls return the same map without
            // logging.
            LogU.e("initParams == null , init(...) params are error!!!");
        }
        return mInitParams;
    }

    //<editor-fold desc="SDK内部的init(...)回调对象">

    /**
     * 拦截游戏方传入的MTS回调对象，逻辑处理后再回调给游戏方
     */
    public MTSCallback getSdkCallback() {
        // Created once and reused. Every internal event passes through this wrapper, which applies
        // SDK-side bookkeeping and then forwards the same type and map to the game through
        // callbackToGame.
        if (sdkCallback == null) {
            sdkCallback = new MTSCallback() {
                @Override
                public void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> responseDataMap) {
                    // Calls toString on responseDataMap, so any caller passing a null map would
                    // throw here; every emitter in this class builds its map with
                    // CallbackDataCreateU.
                    LogU.d("SDK 内部的sdkCallback ：type = %s, data = %s", type, responseDataMap.toString());
                    if (type == MTSCallBackEventType.INIT_SUCCESS) {//初始化成功
                        // Initialization can be retried several times (the retry dialog,
                        // checkInitFail), so after the first forwarded success later INIT_SUCCESS
                        // events are dropped and the payment setup below runs only once.
                        if (isInitSuccHadReturnedToGame) {
                            return;
                        }
                        // Payment setup runs before the event is forwarded, so it is already done
                        // when the game's handler runs.
                        PayHelper.getInstance().initPay(getGameActivity());//初始化支付结果处理类
                        PayHelper.getInstance().onActivityCreate();

                        callbackToGame(type, responseDataMap);//返回初始化成功事件给游戏

                        // Cleared only by the exit events below, which lets a fresh init after an
                        // exit report success again.
                        isInitSuccHadReturnedToGame = true;
                    } else if (type == MTSCallBackEventType.INIT_FAIL) {//初始化失败
                        // A failure that arrives after success was reported is swallowed, so the
                        // game never sees INIT_FAIL after INIT_SUCCESS until an exit event clears
                        // the flag.
                        if (isInitSuccHadReturnedToGame) {
                            return;
                        }
                        callbackToGame(type, responseDataMap);//返回初始化失败事件给游戏
                    } else if (type == MTSCallBackEventType.LOGIN_SUCCESS//登录成功
                            || type == MTSCallBackEventType.REGISTER_SUCCESS//注册成功
                            || type == MTSCallBackEventType.ACCOUNT_SWITCH_SUCCESS//切换账号登录成功
                            || type == MTSCallBackEventType.ACCOUNT_INFO_REFRESH//用户信息刷新
                            || type == MTSCallBackEventType.GUEST_BIND_PHONE_SUCCESS) {//游客绑定手机号成功
                        // Every event in this group, including info refresh and guest phone
                        // binding, marks the user as logged in and notifies payment before the
                        // game is told.
                        UserHelper.getInstance().setIsOnLoginState(true);//设置处于登录状态

                        PayHelper.getInstance().onUserLogin();//通知支付模块用户已登录

                        callbackToGame(type, responseDataMap);//返回登录成功事件给游戏
                    } else if (type == MTSCallBackEventType.PERMISSION_ALL_SUCCESS//权限申请结果全部同意
                            || type == MTSCallBackEventType.PERMISSION_PART_FAIL) {//权限申请结果部分同意
                        callbackToGame(type, responseDataMap);
                    } else if (type == MTSCallBackEventType.EXIT_SELF_SHOW_DIALOG//退出游戏
                            || type == MTSCallBackEventType.EXIT_CHANNEL_HAD_DIALOG_OK) {
                        // Clearing the flag lets the next init report INIT_SUCCESS and set up
                        // payment again.
                        isInitSuccHadReturnedToGame = false;//游戏销毁并退出
                        callbackToGame(type, responseDataMap);
                    } else {//其它事件直接返回
                        callbackToGame(type, responseDataMap);//返回其它事件给游戏
                    }
                }
            };
        }
        return sdkCallback;
    }

    /**
     * 返回各事件给游戏
     *
     * @param type              MTSCallBackEventType
     * @param responseDataMap ArrayMap<MTSCallbackField, String>
     */
    private void callbackToGame(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> responseDataMap) {
        // When init received no game callback, events are only logged; checkInitParamsFail stops
        // init in that case, so no later event has a receiver.
        if (mMtsGameCallback != null) {
            mMtsGameCallback.onBack(type, responseDataMap);
        } else {
            LogU.e("init(...) params are error, mtsCallback is null!!!");
        }
    }
    //</editor-fold>

    private InterfaceImpl() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, the first time getInstance touches
     * SingleHolder, with no explicit locking.
     */
    private static class SingleHolder {
        private static final InterfaceImpl INSTANCE = new InterfaceImpl();
    }

    public static InterfaceImpl getInstance() {
        return SingleHolder.INSTANCE;
    }

    //<editor-fold desc="全局方法 getter() && setter()">

    /**
     * Activity对象是否不为null
     */
    public boolean isGameActivityValid() {
        // Both the reference and its target are checked, because wrActivity is null before the
        // first init or onCreate and its target is cleared once the game Activity has been
        // collected.
        return wrActivity != null && wrActivity.get() != null;
    }

    /**
     * 获取游戏的Activity对象
     *
     * @return Activity
     */
    protected Activity getGameActivity() {
        // No null check here; callers go through checkGameActivityFail or isGameActivityValid
        // first.
        return wrActivity.get();
    }

    /**
     * 设置游戏的Activity对象
     */
    private void setGameActivity(Activity activity) {
        // The weak reference keeps this singleton from holding the Activity alive after it is
        // destroyed; each call replaces the previous reference.
        this.wrActivity = new WeakReference<>(activity);
    }

    /**
     * 是否初始化成功
     */
    public boolean isInitSuccess() {
        // Within this class only setInitSuccess changes the flag, while checkInitFail and onResume
        // read it.
        return initSuccess;
    }

    /**
     * 设置是否初始化成功
     */
    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }
    //</editor-fold>

    /**
     * 判断点击操作是否太快（两次调用间隔小于LIMIT_TIME_MS时视为重复点击）
     */
    private boolean checkIsRepeatClick() {

        // Uses wall-clock time, so a clock change can shift the window.
        long thisMS = System.currentTimeMillis();
        long dif = thisMS - lastMS;
        // Example: an accepted call at t=5000 sets lastMS to 5000. A call at 5400 gives dif 400
        // and is a repeat, and lastMS stays 5000. A call at 6200 gives dif 1200 and becomes the
        // new lastMS. A dif of zero or below (same millisecond, or a clock moved back) is not
        // treated as a repeat.
        if (dif > 0 && dif < LIMIT_TIME_MS) {
            return true;
        }
        // Only accepted calls move the window, so rapid tapping cannot keep extending it.
        lastMS = thisMS;
        return false;
    }

    /**
     * Everything runs on the UI thread. The Activity and callback are stored before any check so
     * that failure events and dialogs can reach them. The language is applied before the params
     * check, so it happens even when the params are rejected. Order: check the Activity, apply the
     * language, enable the orientation detector, validate and format the params, save the account
     * URL, fetch configs, then run the privacy gate.
     */
    @Override
    public void init(final Activity activity, final ArrayMap<MTSInitParamKey, String> initParams,
                     final MTSCallback mtsCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setGameActivity(activity);
                // Stores the game's map itself, not a copy, so the in-place URL formatting and the
                // key added below are visible to every reader of getmInitParams.
                mInitParams = initParams;
                mMtsGameCallback = mtsCallback;
                //检测游戏Activity是否有效
                if (checkGameActivityFail()) {
                    return;
                }

                // A missing map or key yields an empty code, and changeLanguage falls back to the
                // stored code for any null or empty input.
                String languageTypeFromInit;
                if (mInitParams != null && mInitParams.get(MTSInitParamKey.LANGUAGE_TYPE) != null) {
                    languageTypeFromInit = mInitParams.get(MTSInitParamKey.LANGUAGE_TYPE);
                } else {
                    languageTypeFromInit = "";
                }
                LogCatU.i("interface impl init, languageTypeFromInit = " + languageTypeFromInit);

                LogU.d("init to changeSDKLanguage, languageTypeFromInit = " + languageTypeFromInit);
                changeLanguage(languageTypeFromInit);//初始化后就根据需要来启用语言进行显示
                // Created once and reused across repeated init calls; enable runs on every init,
                // and onPause and onResume toggle it afterwards.
                if (myOrientationDetector == null) {
                    myOrientationDetector = new LocaleLanguageTool.MyOrientationDetectorForResetLanguage(getGameActivity());
                }
                myOrientationDetector.enable();

                //初始化参数检测
                if (checkInitParamsFail(getGameActivity(), initParams, mMtsGameCallback)) {
                    return;
                }

                //<editor-fold desc="将不可配置的参数都在这儿设置进去">
                mInitParams.put(
                        MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL,//采集埋点的常量base_url在初始化时设定
                        initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL));//采集埋点的常量base_url采用游戏方传进来的配置base_url
                //</editor-fold>

                //<editor-fold desc="保存参数">
                SharedPfBase.getInstance().setAccountBaseUrl(getGameActivity(), initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL));
                //</editor-fold>

                //<editor-fold desc="获取初始化配置">
                InterfaceImplHelper.getInstance().getInitConfigs(
                        getGameActivity(), false,
                        new InterfaceImplHelper.OnGetInitConfigsListener() {
                            // The outcome of this first fetch does not change the path: success,
                            // failure and no network all continue to the privacy gate, and
                            // realInit then fetches the configs again.
                            @Override
                            public void onGetSuccess(String curGotDeviceId, String curAccountId) {
                                //检测是否已经同意了隐私协议，未同意则弹出隐私协议显示页
                                checkPrivacyAndRealInit();
                            }

                            @Override
                            public void onGetFailed() {
                                //检测是否已经同意了隐私协议，未同意则弹出隐私协议显示页
                                checkPrivacyAndRealInit();
                            }

                            @Override
                            public void onNoNetFailed() {
                                //检测是否已经同意了隐私协议，未同意则弹出隐私协议显示页
                                checkPrivacyAndRealInit();
                            }
                        });
                //</editor-fold>
            }
        });
    }

    /**
     * Privacy gate between the first config fetch and realInit. With agreement stored, the real
     * init starts at once; otherwise the privacy page opens and initialization resumes in
     * onActivityResult.
     */
    private void checkPrivacyAndRealInit() {
        if (checkGameActivityFail()) {
            return;
        }

        if (ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())) {//已经同意过隐私政策协议，开始真正的初始化动作
            realInit(false);
        } else {//未同意过，则需要显示协议
            // Lets onNewIntent reopen the privacy page while agreement is still missing.
            isInOnNewIntentUserProtocolUICanShow = true;
            showUserPrivacyProtocolAct();
        }
    }

    private void showUserPrivacyProtocolAct() {
        // Reads through getmInitParams so that a missing map still yields a channel id; a null or
        // non-numeric id becomes -1 instead of being parsed.
        String curChannelId = getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        int intChannelId;
        if (curChannelId != null && StringU.checkStrIsNum(curChannelId)) {//防止初始化参数传到null值
            intChannelId = Integer.parseInt(curChannelId);
        } else {
            intChannelId = -1;
            LogU.e("init param game_channel_id must be a number!!! now it is : " + curChannelId);
        }
        // Only channel 3 gets the first page version; 5, -1 and every other id open the second.
        if (intChannelId == 3) {
            showUserPrivacyProtocolActVer1();//渠道Id为3时使用第一版显示
        } else if (intChannelId == 5) {
            showUserPrivacyProtocolActVer2();//渠道Id为5时使用第二版显示
        } else {
            showUserPrivacyProtocolActVer2();//其它渠道使用第二版显示
        }
    }

    private void showUserPrivacyProtocolActVer1() {
        // Started for a result so that initialization can continue in onActivityResult once the
        // page finishes.
        getGameActivity().startActivityForResult(new Intent(getGameActivity(), UserPrivacyProtocolAct.class), 101);//启动隐私政策协议页（等待此Activity回调）
        // Replaces the default transition with a fade while the page opens.
        getGameActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showUserPrivacyProtocolActVer2() {
        getGameActivity().startActivityForResult(new Intent(getGameActivity(), UserPrivacyProtocolActVer2.class), 101);//启动隐私政策协议页（等待此Activity回调）
        getGameActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 初始化真正执行的方法
     */
    private void realInit(final boolean isFromInitFail) {
        // isFromInitFail is passed straight to getInitConfigs. realInit(false) comes from the
        // privacy gate and onActivityResult, and realInit(true) comes from the retry dialog and
        // checkInitFail.
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterfaceImplHelper.getInstance().getInitConfigs(getGameActivity(), isFromInitFail,
                        new InterfaceImplHelper.OnGetInitConfigsListener() {
                            @Override
                            public void onGetSuccess(String curGotDeviceId, String curAccountId) {
                                onGetInitConfigsSuccess(curGotDeviceId, curAccountId);
                            }

                            @Override
                            public void onGetFailed() {
                                // A plain failure and a no-network failure differ only in the
                                // message shown in the retry dialog.
                                onGetInitConfigsFailed(getGameActivity().getString(R.string.mts_sdk_init_fail));
                            }

                            @Override
                            public void onNoNetFailed() {
                                onGetInitConfigsFailed(getGameActivity().getString(R.string.mts_need_check_net_setting));

                            }
                        });
            }
        });
    }

    private void onGetInitConfigsSuccess(String curGotDeviceId, String curAccountId) {
        //初始化后重新初始化各网络请求单例
        ApiClientAccount.getInstance().reInit();
        ApiClientOther.getInstance().reInit();
        ApiClientPay.getInstance().reInit();
        ApiClientVersion.getInstance().reInit();

        LogCatU.i("interface inited");

        // The device id from this fetch is cached before the event is sent, and the same id goes
        // into the callback data.
        SDKRuntimeCache.setDeviceIdAfterInitSucc(curGotDeviceId);//初始化成功后全部更新设备Id
        // Routed through the wrapper, not the game callback, so duplicate successes are filtered
        // and payment is set up.
        if (getSdkCallback() != null) {
            getSdkCallback().onBack(MTSCallBackEventType.INIT_SUCCESS, CallbackDataCreateU.initData(curGotDeviceId, curAccountId));
        }
    }

    private void onGetInitConfigsFailed(String failMsg) {
        // The dialog button retries with realInit(true). INIT_FAIL with empty ids is sent right
        // away, without waiting for the user, and the wrapper drops it if success was already
        // reported.
        InterfaceImplHelper.getInstance().showInitFailBtnDialog(getGameActivity(), failMsg, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
            @Override
            public void onBtnClick() {
                realInit(true);
            }
        });
        // Written to LogCatU, which prints only after openLogcat enables it.
        LogCatU.i("interface init failed");
        getSdkCallback().onBack(
                MTSCallBackEventType.INIT_FAIL,//初始化失败
                CallbackDataCreateU.initData("", ""));
    }

    /**
     * Returns true when init must stop. The callback is checked first, because every later failure
     * reports through it. An invalid Activity gets only an event, since no dialog can be shown on
     * it. Each later failure shows the retry dialog and sends INIT_FAIL.
     */
    private boolean checkInitParamsFail(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback) {
        if (mtsCallback == null) {
            // With no game callback only the dialog is shown; an event here would reach
            // callbackToGame and only be logged.
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            LogU.e("init(...) params are error, mtsCallback is null!!!");
            return true;
        } else if (!ActivityU.isActivityValid(activity)) {
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init(...) params are error, GameActivity instance is null!!!");
            return true;
        } else if (initParams == null || initParams.isEmpty()) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init(...) params are error, initParams is null!!!");
            return true;
        } else {
            //初始化参数传进来后先格式化一遍各base_url
            initParams.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL)));
            initParams.put(MTSInitParamKey.SDK_OTHER_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_OTHER_BASE_URL)));
            initParams.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL)));
            initParams.put(MTSInitParamKey.SDK_PAY_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_PAY_BASE_URL)));
            initParams.put(MTSInitParamKey.SDK_CS_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CS_BASE_URL)));
            initParams.put(MTSInitParamKey.SDK_CS_OSS_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CS_OSS_URL)));
            initParams.put(MTSInitParamKey.SDK_STATIC_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_STATIC_BASE_URL)));

            // The URLs were formatted in place just above, so the required checks below see the
            // formatted values; the CS and static URLs are formatted but never required.
            if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.GAME_NAME))) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param gameName is necessary!!! now it is : null");
                return true;
            }

            String curChannelId = initParams.get(MTSInitParamKey.GAME_CHANNEL_ID);
            // Example: "12" passes, while "", null and "abc" fail. A passing id is later parsed
            // with Integer.parseInt in showUserPrivacyProtocolAct.
            if (StringU.isNullOrEmpty(curChannelId) || !StringU.checkStrIsNum(curChannelId)) {//初始化参数里的渠道Id是必需参数且类型是数字型字符串
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param game_channel_id must be a number!!! now it is : " + curChannelId);
                return true;
            }

            // Only the account, other, pay and config base URLs are required, checked in that
            // order; the first missing one stops init with its own log line.
            if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL))) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkAccountBaseUrl is necessary!!! now it is : null");
                return true;
            }
            if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_OTHER_BASE_URL))) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkOtherBaseUrl is necessary!!! now it is : null");
                return true;
            }
            if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_PAY_BASE_URL))) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkPayBaseUrl is necessary!!! now it is : null");
                return true;
            }
            if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL))) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkConfigBaseUrl is necessary!!! now it is : null");
                return true;
            }

            // False means the callback, the Activity, the game name, a numeric channel id and the
            // four required URLs are all present, and the URLs are formatted.
            return false;
        }
    }

    @Override
    public void userAgreement() {
        // Besides the debounce, the only step is checkInitFail, which starts a retried
        // initialization when the SDK is not yet initialized.
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The debounce runs inside the posted task on the UI thread, so every debounced
                // action reads and writes lastMS on that one thread.
                if(checkIsRepeatClick()){
                    return;
                }
                checkInitFail();
            }
        });
    }

    @Override
    public void login() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(checkIsRepeatClick()){
                    return;
                }
                // When initialization has not succeeded, checkInitFail starts realInit(true) and
                // this call is dropped, not queued, so login must be called again after
                // INIT_SUCCESS.
                if(checkInitFail()){
                    return;
                }
                toStartAgreementOrAnnounceOrLogin(getGameActivity());
            }
        });
    }

    /**
     * Login flow shared with accountSwitch: the announcement check runs first, and login starts
     * only when there is no new announcement.
     */
    public void toStartAgreementOrAnnounceOrLogin(Activity activity) {
        LogCatU.i("interface toSAOAOL");
        //检测是否需要显示公告
        InterfaceImplHelper.getInstance().checkNewAnnounceIsNeedShow(activity, new InterfaceImplHelper.OnCheckedNewAnnounce() {
            @Override
            public void onChecked(boolean hasNewAnnounce) {
                // The Activity is tested again inside the callback before any page is opened.
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }
                if (hasNewAnnounce) {//有待显示的新公告
                    FoundationActivity.startShow(activity, FragPageEnum.ANNOUNCE);
                } else {//没有待显示的新公告
                    startLoginOrAutoLogin(activity);
                }
            }
        });
    }

    /**
     * A stored token selects the auto-login page; a null or empty token selects the pre-login
     * page.
     */
    public void startLoginOrAutoLogin(final Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //没有Token则显示登录页，否则自动登录
                if (StringU.isNullOrEmpty(UserHelper.getInstance().getToken(activity))) {
                    FoundationActivity.startShow(activity, FragPageEnum.LOGIN_PRE);
                } else {
                    LogCatU.i("interface show a-l");
                    FoundationActivity.startShow(activity, FragPageEnum.AUTO_LOGIN);
                }
            }
        });
    }

    @Override
    public void realNameAuth() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As in userAgreement, the only work after the debounce is checkInitFail and its
                // retry.
                if(checkIsRepeatClick()){
                    return;
                }
                checkInitFail();
            }
        });
    }

    @Override
    public void logout() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(checkIsRepeatClick()){
                    return;
                }
                if(checkInitFail()){
                    return;
                }
                // Runs only after the debounce and the init check have both passed.
                InterfaceImplHelper.getInstance().normalLogout(getGameActivity());
            }
        });
    }

    @Override
    public void userCenter() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(checkIsRepeatClick()){
                    return;
                }
                if(checkInitFail()){
                    return;
                }
                LogCatU.i("interface show u-center");
                // The user center page opens only once initialization has succeeded; otherwise a
                // retry starts instead.
                FoundationActivity.startShow(getGameActivity(), FragPageEnum.USER_CENTER);
            }
        });
    }

    @Override
    public void accountSwitch() {
        // Switching is a logout, then 700 ms later on the main looper the same
        // announcement-and-login flow that login uses. The delay counts from posting, after
        // normalLogout has returned.
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(checkIsRepeatClick()){
                    return;
                }
                if(checkInitFail()){
                    return;
                }
                //先登出
                InterfaceImplHelper.getInstance().normalLogout(getGameActivity());

                //延迟再启动登录流程
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogCatU.i("interface switch");
                        // The Activity is read again when the delayed task runs, not captured when
                        // it was posted.
                        toStartAgreementOrAnnounceOrLogin(getGameActivity());
                    }
                }, 700);
            }
        });
    }

    @Override
    public void exitGame() {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogCatU.i("interface exitGame");
                // Not debounced and not gated on initialization, so exit works even before init
                // succeeds.
                exitGame(getGameActivity());
            }
        });
    }

    private void exitGame(Activity activity) {
        // runOnUiThread runs the task at once when it is already on the UI thread, which is the
        // case when the public exitGame calls this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sent through the wrapper, which clears isInitSuccHadReturnedToGame before
                // forwarding; no exit UI is shown here.
                getSdkCallback().onBack(
                        MTSCallBackEventType.EXIT_SELF_SHOW_DIALOG,
                        CallbackDataCreateU.emptyData());
            }
        });
    }

    @Override
    public void pay(final ArrayMap<MTSPayParamKey, String> payParams) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(checkIsRepeatClick()){
                    return;
                }
                if(checkInitFail()){
                    return;
                }
                LogCatU.i("interface call p");
                // payParams is passed to PayHelper as received, with no checks in this class.
                PayHelper.getInstance().startPay(getGameActivity(), payParams);
            }
        });
    }

    @Override
    public void changeSDKLanguage(final String languageCode) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same path init uses, so an empty code here also falls back to the stored
                // language.
                changeLanguage(languageCode);
            }
        });
    }

    /**
     * 真正执行更换语言适配的方法
     */
    private void changeLanguage(String languageCode) {
        String newLanguageCode;
        // Example: init without LANGUAGE_TYPE passes an empty code, so the stored code is read and
        // applied again; a non-empty code replaces the stored one.
        if (StringU.isNotNullOrEmpty(languageCode)) {
            newLanguageCode = languageCode;
        } else {
            newLanguageCode = ConfigsHelper.getInstance().getLanguageCode(getGameActivity());
        }
        LogU.d("changeSDKLanguage newLanguageCode = " + newLanguageCode);
        //修改语言类型，主要在这儿
        LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), newLanguageCode);
        // Both the Activity and its application context are changed, and the code is then saved so
        // onRestart, onNewIntent and onConfigurationChanged reapply the same one.
        LocaleLanguageTool.changeLocaleLanguage(getGameActivity().getApplicationContext(), newLanguageCode);
        ConfigsHelper.getInstance().setLanguageCode(getGameActivity(), newLanguageCode);//修改结束后，需更新选中的语言类型Code
    }

    @Override
    public void appReview(IOnAppReviewChoice appReviewChoice) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(checkIsRepeatClick()){
                    return;
                }
                if(checkInitFail()){
                    return;
                }
                // Stored before the page opens; a later call replaces it.
                mOnAppReviewChoice = appReviewChoice;
                LogCatU.i("interface show a-review");
                FoundationActivity.startShow(getGameActivity(), FragPageEnum.APP_REVIEW);
            }
        });
    }

    @Override
    public void changeSDKServerForX(final ArrayMap<MTSInitParamKey, String> paramMap) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogCatU.i("interface changeSDKServer");
                // paramMap is passed to the helper unchanged; this call skips the debounce and the
                // init check.
                InterfaceImplHelper.getInstance().changeSDKServerForX(paramMap);
            }
        });

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void appAttachBaseContext(Context base) {
        LogU.d("appAttachBaseContext");
    }

    @Override
    public void appOnCreate(Context context) {
        // 程序在初始化时，设置全局异常捕捉器
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));

        LogU.init("mica_team_sdk");
        LogU.d("appOnCreate");
    }

    @Override
    public void onCreate(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the stored Activity, so after the game creates a new Activity every
                // later call targets it; the Activity is also added to SDKActivityCache.
                setGameActivity(activity);
                SDKActivityCache.getInstance().addActivity(activity);
            }
        });
    }

    @Override
    public void onResume() {
        // Before initialization succeeds, neither payment nor the orientation detector is resumed
        // here; init itself enables the detector.
        if (!isInitSuccess()) {
            return;
        }
        PayHelper.getInstance().onActivityResume();
        if (myOrientationDetector != null) {
            myOrientationDetector.enable();
        }
    }

    @Override
    public void onRestart() {
        if (checkGameActivityFail()) {
            return;
        }
        // Reapplies the saved language code on restart; unlike changeLanguage, only the Activity
        // is changed and nothing is saved.
        LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
    }

    @Override
    public void onPause() {
        if (myOrientationDetector != null) {
            myOrientationDetector.disable();//处在onPause时，禁用设备方向变更时的语言更新处理
        }
    }

    @Override
    public void onDestroy() {
        if (checkGameActivityFail()) {
            return;
        }
        // Forwards to both helpers only while the game Activity is still reachable; if it has been
        // collected, neither is told.
        InterfaceImplHelper.getInstance().onDestroy(getGameActivity());
        PayHelper.getInstance().onActivityDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Initialization continues only when the result code is 101 and agreement is
                // stored. Every result, this one included, is then also forwarded to the helper.
                if (resultCode == 101 && ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())) {
                    realInit(false);
                }
                InterfaceImplHelper.getInstance().onActivityResult(getGameActivity(), requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("onNewIntent getGameActivity() = " + getGameActivity().getLocalClassName());
                LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));

                // Reopens the privacy page on a new intent only after checkPrivacyAndRealInit has
                // set the flag and while agreement is still missing.
                if (!ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity()) && isInOnNewIntentUserProtocolUICanShow) {
                    showUserPrivacyProtocolAct();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Permission results go to the helper on the UI thread; PERMISSION_ALL_SUCCESS and
                // PERMISSION_PART_FAIL reach the game unchanged through the wrapper.
                InterfaceImplHelper.getInstance().onRequestPermissionsResult(getGameActivity(), requestCode, permissions, grantResults);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reapplies the saved language after a configuration change.
                LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
            }
        });
    }

    @Override
    public void requestPermissions(final String[] permissionArr, final boolean isNecessary) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not gated on initialization, so permissions can be requested before init
                // succeeds.
                InterfaceImplHelper.getInstance().requestPermissions(getGameActivity(), permissionArr, isNecessary);
            }
        });
    }

    @Override
    public void getGameResUrls(String version) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogCatU.i("interface getGameResUrls");
                // version is passed to the helper unchanged, with no debounce or init check.
                InterfaceImplHelper.getInstance().getGameResUrls(getGameActivity(), version);
            }
        });
    }

    @Override
    public void getCollectRes(String uId) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogCatU.i("interface getCollectRes");
                // uId is passed to the helper unchanged, with no debounce or init check.
                InterfaceImplHelper.getInstance().getCollectRes(getGameActivity(), uId);
            }
        });
    }

    @Override
    public void openLogcat() {
        // Switches on both log utilities, which covers the LogCatU messages used throughout this
        // class.
        LogU.isOpenLog = true;
        LogCatU.isOpenLog = true;
    }

    /**
     * Returns true, after logging, when no game Activity is reachable; nearly every public method
     * returns early on it before calling getGameActivity.
     */
    private boolean checkGameActivityFail() {
        if (!isGameActivityValid()) {
            LogU.e("GameActivity instance == null , GameActivity instance had been recycled!!!");
            return true;
        }
        return false;
    }

    private boolean checkInitFail() {
        if (checkGameActivityFail()) {
            return true;
        }
        // When initialization has not succeeded, a realInit(true) retry is posted and true is
        // returned, so the caller abandons its action.
        if (!isInitSuccess()) {
            getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realInit(true);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void track(String eventId, ArrayMap<String, String> eventAttrsMap) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, boolean isFirstFocus) {

    }
}
