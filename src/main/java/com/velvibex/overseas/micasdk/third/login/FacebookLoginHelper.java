package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.velvibex.baselib.utils.LogCatU;

/**
 * Facebook login of the SDK.
 */
public class FacebookLoginHelper {

    private FacebookLoginHelper() {
    }

    private static class SingleHolder {
        static final FacebookLoginHelper INSTANCE = new FacebookLoginHelper();
    }

    public static FacebookLoginHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Ends the Facebook session on this device, so the next Facebook login asks again.
     */
    public void logout(Activity activity) {
        try {
            LoginManager.getInstance().logOut();
            LogCatU.i("facebook logout");
        } catch (Exception e) {
            // Facebook not set up (no app id): there is no session to end.
            LogCatU.w("facebook logout error: " + e);
        }
    }
}
