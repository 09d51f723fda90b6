/*
 * Runs a Google sign-in through the GoogleSignIn API as one shared instance and reports the
 * outcome to a listener. startGoogleLoginV1 stores the listener and the request code. It answers
 * at once from a cached, unexpired account that holds an ID token; otherwise it builds a client
 * and launches the sign-in activity. The host activity must pass its onActivityResult to
 * onActivityResultWhenGoogleLoginResultV1, which checks the stored request code and turns the
 * returned task into a success or failure callback. The client built for login is reused by
 * logoutV1, which builds one only when none exists.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;

// Google Login V1, based on the GoogleSignIn API.
public class GoogleLoginV1 {

    /**
     * Prefix for most log lines here; a few calls in the result handler use a literal "MT-Google
     * V1" tag instead.
     */
    private static final String LOG_TAG_START = "MT-Google ";

    /**
     * Callback for one login attempt; when startGoogleLoginV1 answers from the cached account, the
     * id, email and ID token come from that cached data.
     */
    public interface OnGoogleLoginResultListenerV1 {
        void onSuccessV1(String googleId, String googleEmail, String googleIdToken);
        void onFailedV1();
    }

    /**
     * Private so that getInstance is the only way to reach the shared instance.
     */
    private GoogleLoginV1() {
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that happen once.
     */
    private static class SingleHolder {
        private static final GoogleLoginV1 INSTANCE = new GoogleLoginV1();
    }

    public static GoogleLoginV1 getInstance() {
        return SingleHolder.INSTANCE;
    }


    /**
     * Listener from the latest startGoogleLoginV1 call; later results and failures from
     * createGoogleClient go to it, so a newer start takes over the callbacks of a pending one.
     */
    private OnGoogleLoginResultListenerV1 onGoogleLoginResultListenerV1;
    /**
     * Stays -12345 until a login starts, so results that arrive before then are ignored unless
     * they carry that code.
     */
    private int requestCodeForOnActivityResult = -12345;
    /**
     * Shared by login and logout; replaced on each new sign-in and set to null when building it
     * fails.
     */
    private GoogleSignInClient mGoogleSignInClient;


    public void startGoogleLoginV1(Activity activity, String serverClientId, int requestCodeForsignIn, OnGoogleLoginResultListenerV1 listener) {
        // Stored before any early return so a later onActivityResult call can match the code.
        this.requestCodeForOnActivityResult = requestCodeForsignIn;
        onGoogleLoginResultListenerV1 = listener;
        try {
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            // The cached account is used only when it has an ID token and is not expired; for
            // example, an expired account that still has a token goes on to the sign-in screen.
            if (signInAccount != null && signInAccount.getIdToken() != null && !signInAccount.isExpired()) {
                // There is a user login before.
                // Call getIdToken and signInAccount.getId() to note they are all cached data, not current data. If for current signIn, call signIn() !!!
                if (listener != null) {
                    listener.onSuccessV1(signInAccount.getId(), signInAccount.getEmail(), signInAccount.getIdToken());
                }
                // Returning here keeps a sign-in activity from launching after success was already
                // reported.
                return;
            }
            // new signIn
            createGoogleClient(activity, serverClientId);
            // createGoogleClient has already reported the failure when it leaves the client null,
            // so returning avoids a second callback.
            if (mGoogleSignInClient == null) {
                return;
            }
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The result arrives in the activity's onActivityResult, not here, and must be passed
            // on to onActivityResultWhenGoogleLoginResultV1.
            activity.startActivityForResult(signInIntent, requestCodeForsignIn);
        } catch (Exception e) {
            LogCatU.w(LOG_TAG_START + "V1 google-login-error(WARN):" + e);
            if (listener != null) {
                listener.onFailedV1();
            }
        }
    }

    public void onActivityResultWhenGoogleLoginResultV1(int requestCode, int resultCode, Intent data) {
        try {
            // Results with any other request code are ignored and trigger no callback.
            if (requestCode == requestCodeForOnActivityResult) {
                //当startActivityForResult()中的requestCode等于onActivityResult()中的requestCode时才进行的操作
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // A null task is treated as a failed login.
                if (task != null) {
                    LogCatU.i("MT-Google V1 onActivityResultWhenGoogleLoginResultV1, task: " + task.isSuccessful() + " | isCanceled:" + task.isCanceled());
                    try {
                        // getResult throws ApiException when the sign-in failed or was cancelled;
                        // otherwise it returns the signed-in account.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        if (onGoogleLoginResultListenerV1 != null) {
                            onGoogleLoginResultListenerV1.onSuccessV1(account.getId(), account.getEmail(), account.getIdToken());
                        }
                    } catch (ApiException e) {
                        Log.e("MT-Google V1", "google-login-api-exception:" + e.getMessage());
                        //Should sign in Again.
                        if (onGoogleLoginResultListenerV1 != null) {
                            onGoogleLoginResultListenerV1.onFailedV1();
                        }
                    }
                } else {
                    Log.e("MT-Google V1", "google-login-error: task is null");
                    if (onGoogleLoginResultListenerV1 != null) {
                        onGoogleLoginResultListenerV1.onFailedV1();
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception raised while reading the result also ends in onFailedV1.
            LogCatU.w(LOG_TAG_START + "V1 google-login-error(WARN):" + e);
            if (onGoogleLoginResultListenerV1 != null) {
                onGoogleLoginResultListenerV1.onFailedV1();
            }
        }
    }

    /**
     * A null or empty client id returns at once; the sign-out outcome is only logged and never
     * reported to a listener.
     */
    public void logoutV1(Activity activity, String googleClientId) {
        if (StringU.isNullOrEmpty(googleClientId)) {
            return;
        }
        try {
            // When no login has built a client yet, one is built with the same options as
            // createGoogleClient so that signOut can run.
            if (mGoogleSignInClient == null) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(googleClientId)
                        .build();
                mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
                LogCatU.i(LOG_TAG_START + "V1 Google Account GoogleLoginOut, mGoogleSignInClient is null, create it for logout call.");
            }

            // signOut is asynchronous, so the "logout called" line below is logged before this
            // listener logs the outcome.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                LogCatU.i(LOG_TAG_START + "V1 Google Account GoogleLoginOut, logout success.");
                            } else { // isSuccessful = false
                                LogCatU.i(LOG_TAG_START + "V1 Google Account GoogleLoginOut, logout failed. Probably because the user isn't logged in to google");
                            }
                        }
                    });
            LogCatU.i(LOG_TAG_START + "V1 Google Account GoogleLoginOut, logout called");
        } catch (Exception e) {
            LogCatU.w(LOG_TAG_START + "V1 google-logout-error(WARN):" + e);
        }
    }

    /**
     * Builds a client that requests email and an ID token for googleClientId and replaces any
     * previous client; startGoogleLoginV1 checks the field right after this call.
     */
    public void createGoogleClient(Activity activity, String googleClientId) {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(googleClientId)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        } catch (Exception e) {
            // The old client is dropped, so the login that follows stops after this failure.
            mGoogleSignInClient = null;
            LogCatU.w(LOG_TAG_START + "V1 google-login-error(WARN):" + e);
            if (onGoogleLoginResultListenerV1 != null) {
                onGoogleLoginResultListenerV1.onFailedV1();
            }
        }
    }

}
