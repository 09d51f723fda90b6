// Stand-in for the Facebook SDK's LoginManager: a log-in answers the callback last registered, later on the
// main looper: onSuccess with an access token for the first Facebook account on the device
// (DeviceFacebookAccounts), which becomes the current one; onCancel when the device has none.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.DeviceFacebookAccounts;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.List;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private volatile FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<String[]> accounts = DeviceFacebookAccounts.accounts();
            if (accounts.isEmpty()) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(DeviceFacebookAccounts.accessToken(accounts.get(0)[0], accounts.get(0)[1]));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
