package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velvibex.baselib.utils.LogCatU;

import java.util.Collections;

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
     * Gets the Facebook access token of the player; a cancelled or failed log-in is only logged.
     */
    public interface OnFacebookLoginListener {
        void onSuccess(String accessToken);
    }

    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Logs in through Facebook's LoginManager (its result may come through onActivityResult).
     */
    public void login(Activity activity, OnFacebookLoginListener listener) {
        try {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LogCatU.i("facebook login success");
                    listener.onSuccess(result.getAccessToken().getToken());
                }

                @Override
                public void onCancel() {
                    LogCatU.i("facebook login cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    LogCatU.w("facebook login error: " + error);
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        } catch (Exception e) {
            LogCatU.w("facebook login error: " + e);
        }
    }

    /**
     * Hands the activity result to Facebook's login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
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
