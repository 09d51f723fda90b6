package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;

/**
 * What follows every successful log-in: the user is saved, the game gets the event (the SDK
 * callback sets the login state) and the SDK page closes.
 */
public class LoginSuccessHandler {

    private LoginSuccessHandler() {
    }

    public static void onLoginSuccess(BaseActivity activity, User user, MTSCallBackEventType type) {
        UserHelper.getInstance().saveUser(activity, user);
        InterfaceImpl.getInstance().getSdkCallback().onBack(type, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }
}
