package com.velvibex.overseas.micasdk.ui.login;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;

import io.reactivex.Observable;

/**
 * The one place where a log-in (email, guest, token, Google, Facebook, and the account pages'
 * events) ends: the user is saved, the game is told, the SDK activity closes.
 */
public final class LoginSuccessHandler {

    /** A refused log-in (code != 0) or a network error (code -1); msg is the text to show. */
    public interface OnLoginFail {
        void onFail(int code, String msg);
    }

    private LoginSuccessHandler() {
    }

    /**
     * Saves user as the logged-in one, sends type (LOGIN_SUCCESS, REGISTER_SUCCESS, ...) with its
     * data to the game and finishes the SDK activity.
     */
    public static void onLoginSuccess(BaseActivity activity, User user, MTSCallBackEventType type) {
        UserHelper.getInstance().saveUser(activity, user);
        LogCatU.i("login success " + type);
        InterfaceImpl.getInstance().getSdkCallback().onBack(type, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    /**
     * Makes a log-in request with the loading dialog: the user of a success goes to onLoginSuccess
     * (LOGIN_SUCCESS); a failure to onFail, or, when onFail is null, its message to the msg dialog.
     */
    public static void login(BaseActivity activity, Observable<Response<JsonObject>> request, OnLoginFail onFail) {
        activity.getLoadingDialog().show();
        OnLoginFail fail = onFail != null ? onFail : (code, msg) -> activity.getMsgDialog().show(msg);
        request.subscribe(response -> {
            if (!ActivityU.isActivityValid(activity)) {
                return;
            }
            activity.getLoadingDialog().dismiss();
            if (response.isSuccess() && response.getData() != null) {
                onLoginSuccess(activity, new Gson().fromJson(response.getData(), User.class),
                        MTSCallBackEventType.LOGIN_SUCCESS);
            } else {
                fail.onFail(response.getCode(), response.getMsg());
            }
        }, e -> {
            LogCatU.e("login request failed: " + e);
            if (ActivityU.isActivityValid(activity)) {
                activity.getLoadingDialog().dismiss();
                fail.onFail(-1, activity.getString(R.string.mts_need_check_net_setting));
            }
        });
    }

    /**
     * Called when a log-in page or the announcement before it goes: the activity closing with
     * nobody logged in tells the game SDK_CLOSED.
     */
    public static void onLoginPageGone(BaseActivity activity) {
        if (activity != null && activity.isFinishing() && !UserHelper.getInstance().isOnLoginState()) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.SDK_CLOSED,
                    CallbackDataCreateU.emptyData());
        }
    }
}
