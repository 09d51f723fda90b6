// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK, facebook-login); a small stand-in, not
// Meta's code. getInstance needs the SDK initialized (manifest app id, see FacebookSdk), as the real one.
// logInWithReadPermissions answers on the main looper, without an activity, the callback last registered:
// with a Facebook account on the device (com.facebook.DeviceFacebookAccounts, the first added) onSuccess
// with a LoginResult whose AccessToken (format in DeviceFacebookAccounts) becomes the current one; with none,
// onCancel. logOut clears the current access token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.DeviceFacebookAccounts;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class LoginManager {

    private static final String TAG = "LoginManager";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static class SingleHolder {
        static final LoginManager INSTANCE = new LoginManager();
    }

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        FacebookSdk.sdkInitializedOrThrow(null);
        return SingleHolder.INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new IllegalArgumentException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final List<String> asked = permissions == null ? Collections.<String>emptyList() : new ArrayList<>(permissions);
        Log.i(TAG, "logInWithReadPermissions " + asked);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> cb = callback;
                List<String[]> accounts = DeviceFacebookAccounts.accounts();
                if (accounts.isEmpty()) {
                    Log.i(TAG, "no Facebook account on the device: login cancelled");
                    if (cb != null) {
                        cb.onCancel();
                    }
                    return;
                }
                String[] account = accounts.get(0);
                String appId = FacebookSdk.getApplicationId();
                AccessToken token = new AccessToken(
                        DeviceFacebookAccounts.accessToken(account[0], account[1], appId), appId, account[0], asked);
                AccessToken.setCurrentAccessToken(token);
                Log.i(TAG, "logged in as Facebook user " + account[0]);
                if (cb != null) {
                    cb.onSuccess(new LoginResult(token, Collections.unmodifiableSet(new LinkedHashSet<>(asked))));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Log.i(TAG, "logOut");
    }
}
