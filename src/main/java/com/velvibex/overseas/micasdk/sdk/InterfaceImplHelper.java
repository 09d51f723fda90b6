/*
 * Acts as a singleton helper for the SDK's entry class, handling remote configuration fetches,
 * logout, forwarding of permission results, game resource URL building and switching between SDK
 * servers. A config fetch validates the init params, calls the account API client and parses the
 * returned key/value array into ConfigsHelper. Depending on the caller, it also updates
 * InterfaceImpl's init-success flag and reports through one of two listener interfaces. A failed
 * fetch can open a retry dialog that loops back into the same fetch. Most outcomes reach the game
 * through InterfaceImpl's SDK callback as an event type plus a field map. Shared state is a
 * main-thread Handler, one reusable init-failure dialog, the permission requester and a
 * per-activity set of Rx subscriptions that onDestroy disposes.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.share.SharedPfBase;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.ApiClientVersion;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.login.FacebookLoginHelper;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginTool;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;
import com.velvibex.overseas.micasdk.ui.privacy.ProtocolType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

/**
 * 为 InterfaceImpl 类中的实现提供辅助功能
 */
public class InterfaceImplHelper {

    /**
     * Shared Gson instance. It turns permission arrays into JSON strings for the callbacks and
     * parses the extend JSON from the init params.
     */
    public static final Gson GSON = new Gson();

    /**
     * Bound to the main looper, so the delayed loading-dialog shows posted from the Rx callbacks
     * always run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily with the context of the first showInitFailBtnDialog call and reused until
     * onDestroy drops the reference.
     */
    private OneBtnNoticeSmallBtnDialog initFailDialog;

    /**
     * Requester that requestPermissions uses. The two result-forwarding methods below hand results
     * to this same instance.
     */
    private AndroidPermissionRequest permissionRequest;

    //==============================================================================================
    //                                          单例部分
    //==============================================================================================

    private InterfaceImplHelper() {
        // The field has no initializer, so it is still null here and one requester is created per
        // singleton.
        if (permissionRequest == null) {
            permissionRequest = new AndroidPermissionRequest();
        }
    }

    /**
     * Holder idiom: the JVM initializes SingleHolder on the first getInstance call, which gives
     * lazy, thread-safe creation without explicit locking.
     */
    private static class SingleHolder {
        private static final InterfaceImplHelper INSTANCE = new InterfaceImplHelper();
    }

    public static InterfaceImplHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    //==============================================================================================
    //                                         公开功能
    //==============================================================================================

    /**
     * 展示连初始化接口都请求不通的失败弹窗
     */
    public void showInitFailBtnDialog(Context context, String msg, OneBtnNoticeSmallBtnDialog.OnDialogClick listener) {
        // The dialog is built only once. Later calls reuse it even when a different context is
        // passed, until onDestroy clears the field.
        if (initFailDialog == null) {
            initFailDialog = new OneBtnNoticeSmallBtnDialog(context, R.style.CommonTransHalfDialog);
        }
        // Button text and content are set on every call, so a reused dialog shows the latest
        // message.
        initFailDialog.setBtnText(context.getString(R.string.mts_retry_it));
        initFailDialog.setContent(msg);
        // The listener is passed on each show, so the click runs the handler supplied by this
        // call.
        initFailDialog.show(listener);
    }

    /**
     * 平台初始化完，获取sdk配置接口失败
     */
    protected void showInitFailMsgDialogAndRetryPlatInit(final Activity activity) {
        // When the activity is no longer valid, no dialog is shown and no retry is offered.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        // Dialog work is moved onto the UI thread because this may be reached from a network
        // callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterfaceImplHelper.getInstance().showInitFailBtnDialog(activity,
                        activity.getString(R.string.mts_sdk_init_fail),
                        new OneBtnNoticeSmallBtnDialog.OnDialogClick() {

                            @Override
                            public void onBtnClick() {
                                // The retry reruns the full InterfaceImpl.init with the activity,
                                // params and callback stored by the earlier init, not with the
                                // activity passed to this method.
                                InterfaceImpl.getInstance().init(
                                        InterfaceImpl.getInstance().getGameActivity(),
                                        InterfaceImpl.getInstance().getmInitParams(),
                                        InterfaceImpl.getInstance().mMtsGameCallback);
                            }
                        });
            }
        });
    }

    /**
     * 创建弹窗提示
     */
    public MsgDialog newMsgDialog(Context context) {
        // Returns a new dialog on each call; nothing is cached.
        return new MsgDialog(context, R.style.CommonTransHalfDialog);
    }

    /**
     * 创建加载框
     */
    public LoadingDialog newLoadingDialog(Context context) {
        // The third constructor argument is the check-network-settings string.
        return new LoadingDialog(context, R.style.CommonTransHalfDialog,
                context.getString(R.string.mts_need_check_net_setting));
    }

    /**
     * 获取 sdk 配置
     */
    public void getInitConfigs(Activity activity,
                               final boolean isRetry,
                               final OnGetInitConfigsListener onGetInitConfigsListener) {
        // An invalid activity returns without calling any listener method, so a caller waiting on
        // the listener gets no answer in that case.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }

        // The network check comes before parameter validation, so when offline only onNoNetFailed
        // is reported, even if the params are also wrong.
        if (!NetU.isNetOK(activity)) {
            onGetInitConfigsListener.onNoNetFailed();
            return;
        }

        // Init params are read as Strings, so a non-String value stored under these keys throws
        // ClassCastException here. An empty game name fails before any request is made.
        String gameName = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_NAME);
        if (StringU.isNullOrEmpty(gameName)) {
            onGetInitConfigsListener.onGetFailed();
            LogU.e("init param gameName is necessary!!! now it is : null");
            return;
        }

        String game_channel_id = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);

        // A missing or non-numeric channel id is reported as onGetFailed before any request is
        // made. For example, "12a" fails here, while "12" passes and becomes 12 below.
        if (game_channel_id == null || !StringU.checkStrIsNum(game_channel_id)) {
            onGetInitConfigsListener.onGetFailed();
            LogU.e("init param game_channel_id must be a number!!! now it is : " + game_channel_id);
            return;
        }

        // The validated channel id is parsed once and sent to the configs request as an int.
        final int gameChannelIdNum = Integer.parseInt(game_channel_id);

        final LoadingDialog loadingDialog = newLoadingDialog(activity);
        // A one-element array lets both the anonymous observer and the delayed lambda read and
        // clear the same flag from an effectively-final local. Whichever runs first decides
        // whether the dialog appears: a response at 400 ms clears the flag, so the task at 1000 ms
        // shows nothing.
        final boolean[] isLoadingStillNeed = {true};

        ApiClientAccount.getInstance()
                .configs(activity, gameName, gameChannelIdNum)
                .subscribe(new Observer<Response<JsonArray>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered under this activity so that onDestroy(activity) disposes the
                        // pending request.
                        InterfaceImplHelper.getInstance().addDisposable(d, activity);

                        // loading 出现 1 秒内取消，则无需展示，1秒后依然需要，则再弹
                        mainHandler.postDelayed(() -> {
                            // When isRetry is true the delay is 0, so on a retry the loading
                            // dialog appears right away.
                            if (isLoadingStillNeed[0]) {
                                loadingDialog.show();
                                isLoadingStillNeed[0] = false;
                            }
                        }, isRetry ? 0L : 1000L);
                    }

                    @Override
                    public void onNext(Response<JsonArray> jsonArrayResponse) {
                        // If the activity has gone by the time the response arrives, the result is
                        // dropped: no listener call and no change to the init flag.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }

                        // The flag is cleared before dismissing, so a delayed show that is still
                        // pending will not pop the dialog up after the result.
                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();

                        try {
                            // A failure code from the server marks init as failed and reports
                            // onGetFailed; nothing is saved.
                            if (!jsonArrayResponse.isSuccess()) {
                                InterfaceImpl.getInstance().setInitSuccess(false);
                                onGetInitConfigsListener.onGetFailed();
                                LogU.e("init get SDK configs request, fail:\ncode:%s\nmsg:%s",
                                        jsonArrayResponse.getCode(), jsonArrayResponse.getMsg());
                                return;
                            }

                            JsonArray data = jsonArrayResponse.getData();
                            // A null or empty data array counts as a failure, just like an error
                            // code.
                            if (data == null || data.isJsonNull() || data.size() == 0) {
                                InterfaceImpl.getInstance().setInitSuccess(false);
                                onGetInitConfigsListener.onGetFailed();
                                LogU.e("init get SDK configs request, data is null");
                                return;
                            }

                            // Parsing errors, such as a missing "v" or a value of the wrong type,
                            // throw out of this call and are turned into onGetFailed by the catch
                            // below.
                            analysisAndSaveConfigsJson(data);

                        } catch (Exception e) {
                            e.printStackTrace();
                            onGetInitConfigsListener.onGetFailed();
                            return;
                        }

                        // The three-second success message is shown only when this fetch is a
                        // retry.
                        if (isRetry) {
                            InterfaceImplHelper.getInstance().newMsgDialog(activity)
                                    .setDurationMillis(3000L)
                                    .show(activity.getString(R.string.mts_sdk_init_success));
                        }
                        // The flag is set only after the configs have been parsed and saved, so a
                        // true isInitSuccess means ConfigsHelper has received the remote values.
                        InterfaceImpl.getInstance().setInitSuccess(true);
                        // Device identifiers stay as empty strings unless ConfigsHelper allows
                        // collecting them. This is checked after the new configs have been saved.
                        String appUUID = "", mac = "";
                        if (ConfigsHelper.getInstance().isCanGetUserPrivacyInfo(activity)) {
                            appUUID = NetU.getAppUUID(activity);
                            mac = NetU.getMAC(activity);
                        }
                        onGetInitConfigsListener.onGetSuccess(appUUID, mac);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that arrive after the activity has become invalid are dropped
                        // without any listener call.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }

                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                        InterfaceImpl.getInstance().setInitSuccess(false);
                        onGetInitConfigsListener.onGetFailed();
                        LogU.e("init get SDK configs request, fail:\ne:%s", e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Also handles a completion without onNext, for example an empty stream,
                        // by clearing the flag and dismissing the dialog.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }

                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 分析远端返回的配置json数据，并保存
     */
    public void analysisAndSaveConfigsJson(JsonArray jsonArray) throws Exception {
        // Defaults used when a key is absent from the array: the three switches start at 1, retry
        // and age check start at 0, the strings start empty and game resources start as an empty
        // array. Every value, defaulted or not, is passed to initRemoteConfigs at the end.
        int realSwitch = 1, antiAddictionSwitch = 1, fbAndroidSwitch = 1;
        int googleLoginRetry = 0;
        int isCheckAge = 0;
        long noticeUpdateTime = 0L, userAgreeMentUpdateTime = 0L;
        String noticeString = "", userAgreementString = "", paymentQQ = "1000000000";
        String graphicVerifyHtmlUrl = "";
        String agreementVersion = "";
        String deleteProtocol = "";
        String deleteNotice = "";
        JsonArray gameResList = new JsonArray();

        // Each element is expected to look like {"k": name, "v": value}. Non-object elements and
        // unknown names are skipped, and when a name repeats the later element wins. For example,
        // [{"k":"real_switch","v":0}] gives realSwitch 0 and defaults for everything else.
        for (JsonElement jsonElement : jsonArray) {
            if (jsonElement.isJsonObject() && !jsonElement.isJsonNull()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("real_switch")) {

                    // Gson's get returns null for an absent "v", and the following getAs call then
                    // throws. That aborts the whole parse, and the caller's catch turns it into a
                    // failure.
                    realSwitch = jsonObject.get("v").getAsInt();

                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("notice")) {

                    noticeString = jsonObject.get("v").getAsString();
                    // Notice and user agreement entries also need a numeric update_time; without
                    // one the parse throws.
                    noticeUpdateTime = jsonObject.get("update_time").getAsLong();

                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("user_agreement")) {

                    userAgreementString = jsonObject.get("v").getAsString();
                    userAgreeMentUpdateTime = jsonObject.get("update_time").getAsLong();

                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("pay_qq")) {

                    paymentQQ = jsonObject.get("v").getAsString();

                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("anti_addiction_switch")) {

                    antiAddictionSwitch = jsonObject.get("v").getAsInt();

                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("game_resource")) {

                    // The game_resource value is kept only when it is a JSON array; anything else
                    // leaves the empty default.
                    JsonElement gameResValue = jsonObject.get("v");
                    if (StringU.isJsonArray(gameResValue)) {
                        gameResList = gameResValue.getAsJsonArray();
                    }

                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("graphic_verify_html_url")) {
                    graphicVerifyHtmlUrl = jsonObject.get("v").getAsString();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("agreement_version")) {
                    agreementVersion = jsonObject.get("v").getAsString();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("delete_protocol")) {
                    deleteProtocol = jsonObject.get("v").getAsString();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("delete_notice")) {
                    deleteNotice = jsonObject.get("v").getAsString();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("fb_android_switch")) {
                    fbAndroidSwitch = jsonObject.get("v").getAsInt();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("google_login_retry")) {
                    googleLoginRetry = jsonObject.get("v").getAsInt();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("is_check_age")) {
                    isCheckAge = jsonObject.get("v").getAsInt();
                }

            }
        }

        // initRemoteConfigs takes its arguments by position, so the order here must match it: the
        // two update times sit between the agreement string and the payment value.
        ConfigsHelper.getInstance().initRemoteConfigs(noticeString, realSwitch,
                userAgreementString,
                noticeUpdateTime, userAgreeMentUpdateTime,
                paymentQQ, antiAddictionSwitch, gameResList, graphicVerifyHtmlUrl, agreementVersion
                , deleteProtocol, deleteNotice, fbAndroidSwitch, googleLoginRetry, isCheckAge);
    }

    /**
     * 清除本地已登录账号信息并登出
     */
    public void normalLogout(Activity activity) {
        LogCatU.i("interface-helper normalLogout");
        // Third-party accounts are signed out before local user data is cleared.
        logoutThirdAccount(activity);
        // The token is read before clearUser so it can still be sent in the logout callback.
        String token = UserHelper.getInstance().getToken(activity);
        UserHelper.getInstance().clearUser(activity);
        // Only SDK activities are finished here; an activity of any other type stays open.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).finishActNormal();
        }
        // The logout event carries the token captured before the clear.
        InterfaceImpl.getInstance().getSdkCallback().onBack(
                MTSCallBackEventType.LOGOUT_SUCCESS,
                CallbackDataCreateU.tokenData(token));
    }

    private void logoutThirdAccount(Activity activity) {
        LogCatU.i("interface-helper logoutThird");
        //登出谷歌账号
        GoogleLoginTool.googleLogout(activity);
        FacebookLoginHelper.getInstance().logout(activity);
    }

    /**
     * 检查新公告是否需要展示
     */
    public void checkNewAnnounceIsNeedShow(Activity activity, OnCheckedNewAnnounce onCheckedNewAnnounce) {
        // The callbacks read the activity through this weak reference instead of capturing it
        // directly.
        WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        // When offline, the answer is false right away and no config fetch is started.
        if (!NetU.isNetOK(weakActivity.get())) {
            onCheckedNewAnnounce.onChecked(false);
            return;
        }
        // Runs a non-retry fetch, so the loading dialog is delayed by one second. The answer comes
        // from the freshly saved configs on success and is false on any failure.
        getInitConfigs(weakActivity.get(), false, new OnGetInitConfigsListener() {
            @Override
            public void onGetSuccess(String appUUID, String mac) {
                onCheckedNewAnnounce.onChecked(ConfigsHelper.getInstance().isNeedShowAnnounce(weakActivity.get()));
            }

            @Override
            public void onGetFailed() {
                onCheckedNewAnnounce.onChecked(false);
            }

            @Override
            public void onNoNetFailed() {
                onCheckedNewAnnounce.onChecked(false);
            }
        });
    }

    /**
     * 请求动态权限
     */
    public void requestPermissions(Activity activity, final String[] permissions, final boolean isNecessary) {
        // The flag chooses between the necessary and optional request paths. Both report back
        // through PERMISSION events, with the flag encoded as "1" or "0".
        if (isNecessary) {
            permissionRequest.requestNecessaryPermissionArr(activity, permissions, new AndroidPermissionRequest.OnPermissionResult() {
                @Override
                public void onTotalSuccess() {
                    callbackAllPermissionSuccess(true);
                }

                @Override
                public void onPartFailed(String[] oldArr, String[] refuseArr) {
                    callbackPartPermissionFailed(true, oldArr, refuseArr);
                }
            });
        } else {
            permissionRequest.requestOptionalPermissionArr(activity, permissions, new AndroidPermissionRequest.OnPermissionResult() {
                @Override
                public void onTotalSuccess() {
                    callbackAllPermissionSuccess(false);
                }

                @Override
                public void onPartFailed(String[] oldArr, String[] refuseArr) {
                    callbackPartPermissionFailed(false, oldArr, refuseArr);
                }
            });
        }
    }

    /**
     * The map is built before the callback check; if no SDK callback is set, the result is
     * dropped.
     */
    private void callbackAllPermissionSuccess(boolean isNecessary) {
        ArrayMap<MTSCallbackField, String> extendData = new ArrayMap<>();
        extendData.put(MTSCallbackField.PERMISSION_IS_NECESSARY, isNecessary ? "1" : "0");
        if (InterfaceImpl.getInstance().getSdkCallback() == null) {
            return;
        }
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_ALL_SUCCESS, extendData);
    }

    private void callbackPartPermissionFailed(boolean isNecessary, String[] oldArr, String[] refuseArr) {
        ArrayMap<MTSCallbackField, String> extendData = new ArrayMap<>();
        extendData.put(MTSCallbackField.PERMISSION_IS_NECESSARY, isNecessary ? "1" : "0");
        // oldArr goes under the success field and refuseArr under the failed field, each
        // serialized by Gson as a JSON string array.
        extendData.put(MTSCallbackField.PERMISSION_SUCCESS_ARR, GSON.toJson(oldArr));
        extendData.put(MTSCallbackField.PERMISSION_FAILED_ARR, GSON.toJson(refuseArr));
        if (InterfaceImpl.getInstance().getSdkCallback() == null) {
            return;
        }
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_PART_FAIL, extendData);
    }

    /**
     * 支持动态权限弹窗内容的申请
     */
    public void onRequestPermissionsResult(Activity activity,
                                           int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The host activity has to forward its permission result here so that the requester used
        // in requestPermissions receives it.
        permissionRequest.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 结合动态权限使用，获取结果
     */

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Same forwarding for activity results, which go to the same requester instance.
        permissionRequest.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 获取游戏资源地址组
     */
    public void getGameResUrls(Activity activity, String uid) {
        // The fail event is sent when the activity is invalid or init has not succeeded, because
        // the resource list comes from configs saved by a successful fetch.
        if (!ActivityU.isActivityValid(activity)
                || !InterfaceImpl.getInstance().isInitSuccess()) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_GAME_RES_URLS_FAIL,
                    CallbackDataCreateU.emptyData());
            return;
        }
        gameResUrlsSuffixParams(activity);
    }

    private void gameResUrlsSuffixParams(Activity activity) {
        // Reads the game_resource array that analysisAndSaveConfigsJson stored through
        // ConfigsHelper.
        JsonArray gameResList = ConfigsHelper.getInstance().getGameResJa();
        if (gameResList == null || gameResList.isJsonNull() || gameResList.size() == 0) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_GAME_RES_URLS_FAIL,
                    CallbackDataCreateU.emptyData());
            return;
        }

        User user = UserHelper.getInstance().getUser(activity);
        String uId = "";
        // The account name is URL-encoded as UTF-8 before it goes into the query. For example, "a
        // b&c" becomes "a+b%26c".
        if (user != null && StringU.isNotNullOrEmpty(user.getAccountNameMaybeEmpty())) {
            try {
                uId = URLEncoder.encode(user.getAccountNameMaybeEmpty(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The channel id is inserted as read from the init params, without encoding.
        String gameChannelId = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        // Builds the result JSON by hand. Each resource {"k":name,"v":url} becomes
        // "name":"url?game_channel_id=..&type_id=1[&u=..]", and entries are joined with commas.
        // For example, k "cdn", channel 7 and user "bob" give
        // {"cdn":"<v>?game_channel_id=7&type_id=1&u=bob"}.
        StringBuilder resultSb = new StringBuilder();
        resultSb.append("{");
        for (JsonElement jsObj : gameResList) {
            if (StringU.isJsonObject(jsObj)) {
                JsonObject gameResUrlObj = jsObj.getAsJsonObject();
                resultSb.append("\""
                        + gameResUrlObj.get("k").getAsString()
                        + "\":\"")
                        .append(gameResUrlObj.get("v").getAsString());
                // The query string is always started with "?" right after the stored value.
                resultSb.append("?game_channel_id=")
                        .append(gameChannelId)
                        .append("&type_id=1");
                // The u parameter is added only when a logged-in user with a non-empty account
                // name exists.
                if (StringU.isNotNullOrEmpty(uId)) {
                    resultSb.append("&u=")
                            .append(uId);
                }
                resultSb.append("\",");
            }
        }
        // A length greater than 1 means at least one entry was written, so the trailing comma is
        // cut off. With no object entries the buffer is just "{" and the result is "{}".
        if (resultSb.length() > 1) {
            resultSb = new StringBuilder(resultSb.substring(0, resultSb.length() - 1));
        }
        resultSb.append("}");

        ArrayMap<MTSCallbackField, String> extendData = new ArrayMap<>();
        extendData.put(MTSCallbackField.GAME_RES_URLS,
                resultSb.toString());
        // Reported as success even when only "{}" was produced, for example when the list held no
        // JSON objects.
        InterfaceImpl.getInstance().getSdkCallback().onBack(
                MTSCallBackEventType.GET_GAME_RES_URLS_SUCCESS,
                extendData);
    }

    /**
     * 获取收集资源
     */
    public void getCollectRes(Activity activity, String uId) {
        // When offline, the game gets the fail event and the user sees a three-second network
        // message.
        if (!NetU.isNetOK(activity)) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                    CallbackDataCreateU.emptyData());
            new MsgDialog(activity, R.style.CommonTransHalfDialog)
                    .setDurationMillis(3000L)
                    .show(activity.getString(R.string.mts_need_check_net_setting));
            return;
        }

        // The channel id must be numeric, the same rule getInitConfigs applies.
        String game_channel_id = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);

        if (game_channel_id == null || !StringU.checkStrIsNum(game_channel_id)) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                    CallbackDataCreateU.emptyData());
            LogU.e("getCollectRes cant submit, init param game_channel_id must be a number!!! now it is : " + game_channel_id);
            return;
        }

        final int gameChannelIdNum = Integer.parseInt(game_channel_id);
        // The uId argument is passed to the request unchanged.
        ApiClientVersion.getInstance().getCollectRes(gameChannelIdNum, uId)
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked under this activity so that onDestroy(activity) can dispose it.
                        InterfaceImplHelper.getInstance().addDisposable(d, activity);
                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        // A response that arrives after the activity is gone is dropped without
                        // any callback.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        try {
                            if (!response.isSuccess()) {
                                InterfaceImpl.getInstance().getSdkCallback().onBack(
                                        MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                        CallbackDataCreateU.emptyData());
                                LogU.e("getCollectRes request fail, code = "
                                        + response.getCode()
                                        + " ; msg = "
                                        + response.getMsg());
                                return;
                            }

                            JsonObject data = response.getData();

                            if (!StringU.isJson(data)) {
                                InterfaceImpl.getInstance().getSdkCallback().onBack(
                                        MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                        CallbackDataCreateU.emptyData());
                                LogU.e("getCollectRes request fail, data is null");
                                return;
                            }

                            // A missing is_audit throws and ends in the fail event. Any value
                            // other than 1 returns the data right away. A value of 1 first
                            // switches servers to the given urls and refetches configs, and
                            // returns the data only after that succeeds.
                            int is_audit = data.get("is_audit").getAsInt();
                            if (is_audit != 1) {
                                returnCollectResToGame(data);
                                return;
                            }

                            // urls must be a JSON object with string fields login, register and
                            // pay; a missing field throws and is caught below.
                            JsonElement urls = data.get("urls");
                            if(!StringU.isJson(urls)) {
                                InterfaceImpl.getInstance().getSdkCallback().onBack(
                                        MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                        CallbackDataCreateU.emptyData());
                                return;
                            }

                            JsonObject baseUrlsObj = urls.getAsJsonObject();

                            String loginBaseUrl = baseUrlsObj.get("login").getAsString();
                            String registerBaseUrl = baseUrlsObj.get("register").getAsString();
                            String payBaseUrl = baseUrlsObj.get("pay").getAsString();

                            // Empty strings are rejected as well, so a switch never happens with a
                            // blank base URL.
                            if (StringU.isNullOrEmpty(loginBaseUrl)
                                    || StringU.isNullOrEmpty(registerBaseUrl)
                                    || StringU.isNullOrEmpty(payBaseUrl)) {
                                InterfaceImpl.getInstance().getSdkCallback().onBack(
                                        MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                        CallbackDataCreateU.emptyData());
                                return;
                            }

                            // The server switch comes before the refetch, so the refetch goes
                            // through the reinitialized account client.
                            resetBaseUrlsAndApiClient(loginBaseUrl, registerBaseUrl, payBaseUrl);
                            // A failed refetch opens the retry dialog instead of answering this
                            // listener, so the game receives the success event only after a fetch
                            // on the new server succeeds.
                            retryGetConfigsAfterChangeServer(activity, false, new OnGetInitConfigsListener() {
                                @Override
                                public void onGetSuccess(String appUUID, String mac) {
                                    // data still holds urls at this point; returnCollectResToGame
                                    // removes it before sending.
                                    returnCollectResToGame(data);
                                }

                                @Override
                                public void onGetFailed() {
                                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                                }

                                @Override
                                public void onNoNetFailed() {
                                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                                }
                            });


                        } catch (Exception e) {
                            // Any parsing exception, including a missing field or a wrong type,
                            // becomes the fail event.
                            InterfaceImpl.getInstance().getSdkCallback().onBack(
                                    MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                    CallbackDataCreateU.emptyData());
                            LogU.e("getCollectRes request fail, json analysis fail");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The fail event is sent here without checking whether the activity is
                        // still valid.
                        InterfaceImpl.getInstance().getSdkCallback().onBack(
                                MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                CallbackDataCreateU.emptyData());
                        LogU.e("getCollectRes request fail, e : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void returnCollectResToGame(JsonObject data) {
        // The server URLs are removed from the response object itself before it is sent as a
        // string.
        if (data.has("urls")) {
            data.remove("urls");
        }
        ArrayMap<MTSCallbackField, String> extendData = new ArrayMap<>();
        extendData.put(MTSCallbackField.COLLECT_RES,
                data.toString());
        InterfaceImpl.getInstance().getSdkCallback().onBack(
                MTSCallBackEventType.GET_COLLECT_RES_SUCCESS,
                extendData);
    }

    /**
     * 重置配置地址和 ApiClient 客户端
     */
    public void resetBaseUrlsAndApiClient(String loginBaseUrl,
                                          String registerBaseUrl,
                                          String payBaseUrl) {

        // The login URL is used for both the account and the config base, and the register URL is
        // used for the other base.
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, StringU.adaptUrl(loginBaseUrl));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_OTHER_BASE_URL, StringU.adaptUrl(registerBaseUrl));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_CONFIG_BASE_URL, StringU.adaptUrl(loginBaseUrl));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_PAY_BASE_URL, StringU.adaptUrl(payBaseUrl));
        // The clients are reinitialized after the new base URLs have been written into the init
        // params.
        ApiClientAccount.getInstance().reInit();
        ApiClientOther.getInstance().reInit();
        ApiClientPay.getInstance().reInit();

        // The in-memory params have already changed; the persisted account URL is written only
        // while the game activity is valid.
        if (!ActivityU.isActivityValid(InterfaceImpl.getInstance().getGameActivity())) {
            return;
        }
        SharedPfBase.getInstance().setAccountBaseUrl(InterfaceImpl.getInstance().getGameActivity(), StringU.adaptUrl(loginBaseUrl));
    }

    /**
     * 切换服务器后重新获取配置，失败时弹重试弹窗
     */
    private void retryGetConfigsAfterChangeServer(Activity activity,
                                                  boolean isRetry,
                                                  OnGetInitConfigsListener onGetInitConfigsListener) {
        // Success passes straight through, while both failure kinds turn into the retry dialog
        // with a matching message.
        getInitConfigs(activity, isRetry, new OnGetInitConfigsListener() {
            @Override
            public void onGetSuccess(String appUUID, String mac) {
                onGetInitConfigsListener.onGetSuccess(appUUID, mac);
            }

            @Override
            public void onGetFailed() {
                onGetConfigsFailed(activity,
                        activity.getString(R.string.mts_sdk_init_fail),
                        onGetInitConfigsListener);
            }

            @Override
            public void onNoNetFailed() {
                onGetConfigsFailed(activity,
                        activity.getString(R.string.mts_need_check_net_setting),
                        onGetInitConfigsListener);
            }
        });
    }

    /**
     * 获取 Configs 接口失败，弹重试弹窗
     */
    private void onGetConfigsFailed(Activity activity,
                                    String msg,
                                    OnGetInitConfigsListener onGetInitConfigsListener) {
        // Reuses the shared init-failure dialog, so its message and click handler are replaced by
        // this call.
        InterfaceImplHelper.getInstance().showInitFailBtnDialog(activity, msg,
                new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                    @Override
                    public void onBtnClick() {
                        // Retrying with isRetry true shows the loading dialog immediately and the
                        // success message when the fetch succeeds.
                        retryGetConfigsAfterChangeServer(activity, true, onGetInitConfigsListener);
                    }
                });
    }

    /**
     * 用户协议、隐私条款信息展示
     */
    public void showFullScreenWebView(BaseActivity activity, ProtocolType type) {
        // The locale is applied first so the titles read below come out in the configured
        // language.
        LocaleLanguageTool.changeLocaleLanguage(activity, ConfigsHelper.getInstance().getLanguageCode(activity));
        String sdkAccountBaseUrl = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
        String urlStr = "";
        String titleStr = "";
        switch (type) {
            case AGREEMENT_PROTOCOL:
                titleStr = activity.getString(R.string.mts_user_agreement_href);
                // The base URL and path are joined with no separator, so the stored base has to
                // end with a slash for a well-formed address.
                urlStr = sdkAccountBaseUrl + "agreement/user";
                break;
            case PRIVACY_PROTOCOL:
                titleStr = activity.getString(R.string.mts_user_privacy_href);
                urlStr = sdkAccountBaseUrl + "agreement/privacy";
                break;
            // Any other type leaves urlStr empty, which fails the scheme check below and shows the
            // wrong-link message.
            default:
                break;
        }

        // This also catches a missing base URL: concatenating null gives "nullagreement/user",
        // which contains no scheme and is rejected.
        if (!urlStr.contains("https://")
                && !urlStr.contains("http://")) {
            activity.getMsgDialog().show(activity.getString(R.string.mts_agreement_href_is_wrong));
            return;
        }

        // The web view activity is started only while the activity is still valid.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }

        Intent goFullWebViewAct = new Intent(activity, FullScreenWebViewAct.class);
        goFullWebViewAct.putExtra("key_title_name", titleStr);
        goFullWebViewAct.putExtra("key_webview_url", urlStr);

        activity.startActivity(goFullWebViewAct);
        // Applies a fade in and out to the launch of the web view activity.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 按照 key 值获取 initParam 中 extend 字段内的扩展参数
     */
    public String getValueFromInitParamExtendJson(String key) {
        // Returns "" when extend is not JSON, is not an object, or lacks the key; in the last case
        // get returns null and the resulting exception is caught. For example, with extend
        // {"channel":"x"}, key "channel" gives "x" and key "other" gives "".
        String result = "";
        try {
            String extend = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.EXTEND);
            if (!StringU.isJson(extend)) {
                return "";
            }
            // Parses into a generic JsonElement so the object check below can be done.
            JsonElement jsonElement = GSON.fromJson(extend, new TypeToken<JsonElement>() {
            }.getType());
            if (StringU.isJsonObject(jsonElement)) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                // A nested object value throws on getAsString; the catch logs it and returns "".
                result = jsonObject.get(key).getAsString();
            }
        } catch (Exception e) {
            LogCatU.e("InterfaceImplHelper getValueFromInitParamExtendJson error, for get = " + key + ",but  e = " + e.getMessage());
        }
        return result;
    }

    /**
     * 切换 SDK 服务器地址，并在新服务器上获取配置
     */
    protected void changeSDKServerForX(ArrayMap<MTSInitParamKey, String> extendParams) {
        try {
            LogCatU.i("InterfaceImplHelper changeSDKServer");
            // Replaces every SDK base URL with the values from extendParams; the collect-resource
            // base takes the config URL value.
            InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, StringU.adaptUrl(extendParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL)));
            InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_OTHER_BASE_URL, StringU.adaptUrl(extendParams.get(MTSInitParamKey.SDK_OTHER_BASE_URL)));
            InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_CONFIG_BASE_URL, StringU.adaptUrl(extendParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL)));
            InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_PAY_BASE_URL, StringU.adaptUrl(extendParams.get(MTSInitParamKey.SDK_PAY_BASE_URL)));
            InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL, StringU.adaptUrl(extendParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL)));

            // All four clients are reinitialized here, including the version client used by
            // getCollectRes.
            ApiClientAccount.getInstance().reInit();
            ApiClientOther.getInstance().reInit();
            ApiClientPay.getInstance().reInit();
            ApiClientVersion.getInstance().reInit();

            // The account base URL is persisted only while the stored game activity is valid.
            if (ActivityU.isActivityValid(InterfaceImpl.getInstance().getGameActivity())) {
                LogCatU.i("InterfaceImplHelper SharedPfBase setAccountBaseUrl");

                SharedPfBase.getInstance().setAccountBaseUrl(InterfaceImpl.getInstance().getGameActivity(), StringU.adaptUrl(extendParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL)));
            }
            // The follow-up config fetch uses the stored game activity. If anything before it
            // throws, the catch only logs, and the game gets neither a success nor a fail event.
            getConfigsOnNewServerForX(InterfaceImpl.getInstance().getGameActivity());
        } catch (Exception e) {
            LogCatU.e("InterfaceImplHelper changeSDKServerForX error: " + e.getMessage());
        }
    }

    private void getConfigsOnNewServerForX(Activity activity) {
        LogCatU.i("InterfaceImplHelper getConfigsOnNewServerForX");
        // Uses getSdkConfigs, which never touches the init-success flag, and maps each outcome to
        // a server-switch event.
        getSdkConfigs(activity, new OnGetConfigsCallback() {
            @Override
            public void onSucc(String appUUID, String mac) {
                InterfaceImpl.getInstance().getSdkCallback().onBack(
                        MTSCallBackEventType.CHANGE_SDK_SERVER_SUCCESS_FOR_X,
                        CallbackDataCreateU.emptyData());
            }

            @Override
            public void onFailed() {
                InterfaceImpl.getInstance().getSdkCallback().onBack(
                        MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL_FOR_X,
                        CallbackDataCreateU.emptyData());
            }

            @Override
            public void onNoNetFailed() {
                InterfaceImpl.getInstance().getSdkCallback().onBack(
                        MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL_FOR_X,
                        CallbackDataCreateU.emptyData());
            }
        });
    }

    /**
     * 获取 sdk 配置项接口
     */
    public void getSdkConfigs(Activity activity,
                              final OnGetConfigsCallback onGetConfigsCallback) {
        // Unlike getInitConfigs, an invalid activity here is reported as onFailed instead of
        // returning silently.
        if (!ActivityU.isActivityValid(activity)) {
            LogCatU.e("InterfaceImplHelper -- getConfigs : activity is invalid");
            onGetConfigsCallback.onFailed();
            return;
        }

        if (!NetU.isNetOK(activity)) {
            LogCatU.e("InterfaceImplHelper -- getConfigs : net is not connected");
            onGetConfigsCallback.onNoNetFailed();
            return;
        }

        String gameName = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_NAME);
        if (StringU.isNullOrEmpty(gameName)) {
            onGetConfigsCallback.onFailed();
            LogCatU.e("InterfaceImplHelper -- getConfigs : gameName is necessary!!! now it is : null");
            return;
        }

        String game_channel_id = InterfaceImpl.getInstance()
                .getmInitParams()
                .get(MTSInitParamKey.GAME_CHANNEL_ID);

        if (game_channel_id == null || !StringU.checkStrIsNum(game_channel_id)) {
            onGetConfigsCallback.onFailed();
            LogCatU.e("InterfaceImplHelper -- getConfigs : game_channel_id must be a number!!! now it is : " + game_channel_id);
            return;
        }

        // The id has already been checked as numeric and is sent to the request as an int.
        final int gameChannelIdNum = Integer.parseInt(game_channel_id);

        final LoadingDialog loadingDialog = newLoadingDialog(activity);
        final boolean[] isLoadingStillNeed = {true};

        ApiClientAccount.getInstance()
                .configs(activity, gameName, gameChannelIdNum)
                .subscribe(new Observer<Response<JsonArray>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        InterfaceImplHelper.getInstance().addDisposable(d, activity);

                        // loading 出现 1 秒内取消，则无需展示，1秒后依然需要，则再弹
                        mainHandler.postDelayed(() -> {
                            // Uses a fixed one-second delay, since this path has no retry mode.
                            if (isLoadingStillNeed[0]) {
                                loadingDialog.show();
                                isLoadingStillNeed[0] = false;
                            }
                        }, 1000);
                    }

                    @Override
                    public void onNext(Response<JsonArray> jsonArrayResponse) {
                        // When the activity is gone by the time the response arrives, this path
                        // still answers with onFailed.
                        if (!ActivityU.isActivityValid(activity)) {
                            LogCatU.e("InterfaceImplHelper -- getConfigs onNext: activity is invalid");
                            onGetConfigsCallback.onFailed();
                            return;
                        }

                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();

                        try {
                            if (!jsonArrayResponse.isSuccess()) {
                                LogCatU.e("InterfaceImplHelper -- getConfigs : request fail, jsonArrayResponse is not Success");
                                onGetConfigsCallback.onFailed();
                                return;
                            }

                            JsonArray data = jsonArrayResponse.getData();
                            if (data == null || data.isJsonNull() || data.size() == 0) {
                                LogCatU.e("InterfaceImplHelper -- getConfigs : data is null");
                                onGetConfigsCallback.onFailed();
                                return;
                            }

                            analysisAndSaveConfigsJson(data);

                        } catch (Exception e) {
                            LogCatU.e("InterfaceImplHelper -- getConfigs : json response analysis fail, e : " + e);
                            onGetConfigsCallback.onFailed();
                            return;
                        }
                        // Unlike getInitConfigs, success here shows no message and leaves the init
                        // flag unchanged.
                        String appUUID = "", mac = "";
                        if (ConfigsHelper.getInstance().isCanGetUserPrivacyInfo(activity)) {
                            appUUID = NetU.getAppUUID(activity);
                            mac = NetU.getMAC(activity);
                        }
                        LogCatU.i("InterfaceImplHelper -- getConfigs succ");
                        onGetConfigsCallback.onSucc(appUUID, mac);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error that arrives after the activity is gone is dropped without
                        // calling the callback.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }

                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                        onGetConfigsCallback.onFailed();
                        LogCatU.e("InterfaceImplHelper -- getConfigs : request fail, e : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }

                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                        LogCatU.i("InterfaceImplHelper -- getConfigs : onComplete");
                    }
                });
    }


    /**
     * Receives the final yes/no answer from checkNewAnnounceIsNeedShow.
     */
    public interface OnCheckedNewAnnounce {
        void onChecked(final boolean isNeedShow);
    }

    /**
     * Used by getInitConfigs; each fetch calls at most one of these methods.
     */
    public interface OnGetInitConfigsListener {
        void onGetSuccess(String appUUID, String mac);

        void onGetFailed();

        void onNoNetFailed();
    }

    /**
     * Used by getSdkConfigs, which also reports an invalid activity through onFailed.
     */
    public interface OnGetConfigsCallback{
        void onSucc(String appUUID, String mac);

        void onFailed();

        void onNoNetFailed();
    }

    //==============================================================================================
    //                                       Activity 生命周期
    //==============================================================================================

    public void onDestroy(Activity activity) {
        // Disposes every request that was started with this activity.
        clearDisposable(activity);
        if (permissionRequest != null) {
            permissionRequest.clearDialog();
        }
        // Dropping the reference makes the next showInitFailBtnDialog build a new dialog with the
        // context it is given.
        if (initFailDialog != null) {
            initFailDialog = null;
        }
    }

    //==============================================================================================
    //                                      对 Disposable 的管理
    //==============================================================================================

    private ArrayMap<Integer, HashSet<Disposable>> disposableMap = new ArrayMap<>();

    /**
     * Entries are keyed by the activity's hashCode rather than the activity itself; a set is
     * created on the first add for that key.
     */
    private void addDisposable(Disposable disposable, Activity activity) {
        HashSet<Disposable> disposables = disposableMap.get(activity.hashCode());
        if (disposables == null) {
            disposables = new HashSet<>();
            disposableMap.put(activity.hashCode(), disposables);
        }
        disposables.add(disposable);
    }

    private void clearDisposable(Activity activity) {
        // With a null activity or nothing tracked, there is nothing to dispose.
        if (disposableMap == null || disposableMap.isEmpty() || activity == null) {
            return;
        }
        HashSet<Disposable> disposables = disposableMap.get(activity.hashCode());
        if (disposables == null || disposables.isEmpty()) {
            return;
        }
        for (Disposable disposable : disposables) {
            // Null entries and subscriptions that are already disposed are skipped.
            if (disposable == null || disposable.isDisposed()) {
                continue;
            }
            disposable.dispose();
        }
        // The set is emptied, but its map entry stays and is reused if the same key adds again.
        disposables.clear();
    }

    //==============================================================================================
    //                                             测试部分
    //==============================================================================================

    public void testUserInfoLog(Activity activity) {
        // Does nothing unless logging is switched on.
        if (!LogU.isOpenLog) {
            return;
        }

        String token = UserHelper.getInstance().getToken(activity);
        User user = UserHelper.getInstance().getUser(activity);
        List<User> userList = UserHelper.getInstance().getUserList(activity);

        // Pretty printing and no HTML escaping keep the logged JSON readable.
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);

        if (user == null) {
            // With no current user an empty string is logged, so the "user" key is always present.
            jsonObject.addProperty("user", "");
        } else {
            jsonObject.add("user", gson.toJsonTree(user,
                    new TypeToken<User>() {
                    }.getType()));
        }

        jsonObject.add("userHistory", gson.toJsonTree(userList,
                new TypeToken<List<User>>() {
                }.getType()));

        // Logs the token, the current user and the saved user list as one JSON block.
        LogU.d("[saved user info]\n" + gson.toJson(jsonObject));
    }
}
