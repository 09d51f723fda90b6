/*
 * Runs a Google sign-in through the Credential Manager API as one shared instance and reports the
 * outcome to a listener on the main thread. startGoogleLoginV2 first builds a request for a Google
 * ID token for the given server client id, and only if that works does it call login, which asks
 * Credential Manager for a credential on a background executor. Each login callback is posted to
 * the main looper, where handleSignIn takes the ID token from a Google ID token credential. A
 * NoCredentialException goes to onIfNeedV1LoginOrFailedV2 instead of onFailedV2. logoutV2 clears
 * the stored credential state with the same manager and executor, and only logs the result.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// Google Login V2, based on the Credential Manager API.
public class GoogleLoginV2 {

    private static final String LOG_TAG_START = "MT-Google ";

    /**
     * Main-looper handler; login's cancel, result and error callbacks are posted through it so
     * listener methods run on the main thread, not on the executor thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GoogleLoginV2() {
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that happen once.
     */
    private static class SingleHolder {
        private static final GoogleLoginV2 INSTANCE = new GoogleLoginV2();
    }

    public static GoogleLoginV2 getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * onSuccessV2 is called only with a non-empty ID token, onIfNeedV1LoginOrFailedV2 only for a
     * NoCredentialException, and onFailedV2 for the other failures, including cancellation.
     */
    public interface OnGoogleLoginResultListenerV2 {
        void onSuccessV2(String googleIdToken);

        void onFailedV2();

        void onIfNeedV1LoginOrFailedV2();
    }

    /**
     * Set by each startGoogleLoginV2 call, so a newer call takes over the callbacks of an older
     * pending request.
     */
    private OnGoogleLoginResultListenerV2 onGoogleLoginResultListenerV2;
    /**
     * Created again on every login and reused by logoutV2, which creates one only when no login
     * has run.
     */
    private CredentialManager credentialManager;
    /**
     * Built by initRequestBeforeCallLogin and set to null when that fails; startGoogleLoginV2 uses
     * the null check to decide whether to call login.
     */
    private GetCredentialRequest mGetCredentialRequest;
    // One worker for every login and logout, so repeated calls do not pile up idle threads.
    private final Executor credentialExecutor = Executors.newSingleThreadExecutor();

    /**
     * The listener is stored first so that a failure reported by initRequestBeforeCallLogin
     * reaches it; login runs only when the request was built.
     */
    public void startGoogleLoginV2(Activity activity, String googleClientId, OnGoogleLoginResultListenerV2 listener) {
        onGoogleLoginResultListenerV2 = listener;
        initRequestBeforeCallLogin(googleClientId);
        if (mGetCredentialRequest != null) {
            login(activity);
        }
    }

    private void login(Activity activity) {
        try {
            LogCatU.i(LOG_TAG_START + "V2 GoogleLoginHelper-login() start");
            //CancellationSignal   Used to send an optional signal to the {android.credentials.CredentialManager} APIs in order to cancel an ongoing operation signaled by the API caller.
            CancellationSignal cancellationSignal = new CancellationSignal();
            // A cancel of this signal is reported as onFailedV2, posted to the main thread like
            // the other outcomes.
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogCatU.i(LOG_TAG_START + "V2 google-login-cancel");
                            if (null != onGoogleLoginResultListenerV2) {
                                onGoogleLoginResultListenerV2.onFailedV2();
                            }
                        }
                    });
                }
            });
            // The manager is created from the activity for each login and kept in the field so
            // logoutV2 can reuse it.
            credentialManager = CredentialManager.Companion.create(activity);
            // Returns at once; the request runs on credentialExecutor and the outcome arrives
            // later on that thread, so "getCredentialAsync run" is logged before any result.
            credentialManager.getCredentialAsync(activity,
                    mGetCredentialRequest,
                    cancellationSignal,
                    credentialExecutor,
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        @Override
                        public void onResult(final GetCredentialResponse result) {
                            // Posting moves handleSignIn and the listener call off the executor
                            // thread onto the main thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogCatU.i(LOG_TAG_START + "V2 CredentialManagerCallback onResult");
                                    handleSignIn(result);
                                }
                            });
                        }

                        @Override
                        public void onError(final GetCredentialException e) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogCatU.e(LOG_TAG_START + "V2 CredentialManagerCallback Error = " + e);
                                    if (null != onGoogleLoginResultListenerV2) {
                                        // NoCredentialException, raised when no credential is
                                        // available, goes to the V1 fallback callback; every other
                                        // error, and a null e, goes to onFailedV2.
                                        if (e != null && e instanceof NoCredentialException) {
                                            LogCatU.w(LOG_TAG_START + "V2 google-login-V2-error, type is a NoCredentialException, so, then callback to onNeedV1LoginOrFailed");
                                            onGoogleLoginResultListenerV2.onIfNeedV1LoginOrFailedV2();
                                        } else {
                                            LogCatU.e(LOG_TAG_START + "V2 google-login-V2-error, type is not a NoCredentialException, then callback to onFailed");
                                            onGoogleLoginResultListenerV2.onFailedV2();
                                        }
                                    }
                                }
                            });
                        }
                    });
            LogCatU.i(LOG_TAG_START + "V2 GoogleLoginHelper-login() getCredentialAsync run");
        } catch (Exception e) {
            // Exceptions thrown while the call is being set up, such as from create or
            // getCredentialAsync, report onFailedV2 on the calling thread instead of through
            // mainHandler.
            LogCatU.e(LOG_TAG_START + "V2 GoogleLoginHelper-login(), try-catch-exception:" + e);
            if (null != onGoogleLoginResultListenerV2) {
                onGoogleLoginResultListenerV2.onFailedV2();
            }
        }
    }

    /**
     * Runs on the main thread through mainHandler; only a CustomCredential of the Google ID token
     * type can lead to onSuccessV2.
     */
    private void handleSignIn(GetCredentialResponse result) {
        try {
            // Handle the successfully returned credential.
            Credential credential = result.getCredential();
            if (credential instanceof PublicKeyCredential) {
                LogCatU.i(LOG_TAG_START + "V2 google-login-ok: PublicKeyCredential");
            } else if (credential instanceof PasswordCredential) {
                LogCatU.i(LOG_TAG_START + "V2 google-login-ok: PasswordCredential");
            } else if (credential instanceof CustomCredential) {
                LogCatU.i(LOG_TAG_START + "V2 google-login-ok: CustomCredential, pre to analysis it");
                // The type string marks a Google ID token; createFrom parses the credential's data
                // bundle, and if parsing throws, the outer catch reports onFailedV2.
                if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                    // Use googleIdTokenCredential and extract id to validate and
                    // authenticate on your server.
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
                    String idToken = googleIdTokenCredential.getIdToken();
                    if(null != onGoogleLoginResultListenerV2) {
                        // A null or empty token counts as failure, so onSuccessV2 always receives
                        // a non-empty token.
                        if (StringU.isNullOrEmpty(idToken)) {
                            LogCatU.e(LOG_TAG_START + "V2 google-login-error: idToken is null");
                            onGoogleLoginResultListenerV2.onFailedV2();
                        } else {
                            onGoogleLoginResultListenerV2.onSuccessV2(idToken);
                        }
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    LogCatU.e(LOG_TAG_START + "V2 google Unexpected type of credential 1");
                    // A CustomCredential of any other type carries no usable token and ends in
                    // failure.
                    if(null != onGoogleLoginResultListenerV2) {
                        onGoogleLoginResultListenerV2.onFailedV2();
                    }
                }

            } else {
                // Catch any unrecognized credential type here.
                LogCatU.e(LOG_TAG_START + "V2 google Unexpected type of credential 2");
                // A credential class other than the three checked above ends in failure.
                if(null != onGoogleLoginResultListenerV2) {
                    onGoogleLoginResultListenerV2.onFailedV2();
                }
            }
        } catch (Exception e) {
            // Any exception while reading the credential, including a null result, ends in
            // onFailedV2.
            LogCatU.e(LOG_TAG_START + "V2 GoogleLoginHelper-handleSignIn() , try-catch-exception:" + e);
            if (null != onGoogleLoginResultListenerV2) {
                onGoogleLoginResultListenerV2.onFailedV2();
            }
        }
    }

    public void logoutV2(Activity activity, String googleClientId) {
        LogCatU.i(LOG_TAG_START + "V2 GoogleLoginOut");
        // A null or empty client id returns before anything is cleared; the id is not used beyond
        // this check.
        if (StringU.isNullOrEmpty(googleClientId)) {
            LogCatU.w(LOG_TAG_START + "V2 GoogleLoginOut onError：googleClientId is null");
            return;
        }
        try {
            // An empty request clears the credential state across all credential providers.
            final ClearCredentialStateRequest request = new ClearCredentialStateRequest();
            CancellationSignal cancellationSignal = new CancellationSignal();
            // A cancel here is only logged, because logout has no listener to notify.
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    LogCatU.w(LOG_TAG_START + "V2 GoogleLoginOut onCancel");
                }
            });
            // Reuses the manager from the last login, or creates one when no login has run in this
            // process.
            if (credentialManager == null) {
                credentialManager = CredentialManager.Companion.create(activity);
                LogCatU.i(LOG_TAG_START + "V2 Google Account GoogleLoginOut, credentialManager is null, create it for logout call.");
            }
            LogCatU.i(LOG_TAG_START + "V2 clearCredentialStateAsync");
            // Runs asynchronously on credentialExecutor; the callbacks run on that worker thread
            // and only log, so the caller is never told the outcome.
            credentialManager.clearCredentialStateAsync(
                    request,
                    cancellationSignal,
                    credentialExecutor,
                    new CredentialManagerCallback<Void, ClearCredentialException>() {
                        /**
                         * Handles successful clearing of user's credential state from all credential providers.
                         * @param result corresponding to the request
                         */
                        @Override
                        public void onResult(Void result) {
                            LogCatU.i(LOG_TAG_START + "V2 Google Account GoogleLoginOut onSuccess");
                        }

                        /**
                         * Handle errors encountered by Credential Manager during the clearing of user credential state.
                         * @param e corresponding to the request
                         */
                        @Override
                        public void onError(ClearCredentialException e) {
                            LogCatU.w(LOG_TAG_START + "V2 Google Account GoogleLoginOut onError:" + e);
                            LogCatU.i(LOG_TAG_START + "V2 Google Account GoogleLoginOut, logout failed. Probably because the user isn't logged in to google");
                        }
                    });
            // Logged as soon as the clear is queued, before it finishes.
            LogCatU.i(LOG_TAG_START + "V2 Google Account GoogleLoginOut, logout called");
        } catch (Exception e) {
            LogCatU.w(LOG_TAG_START + "V2 GoogleLoginHelper-logout(), try-catch-exception:" + e);
        }
    }

    /**
     * The request offers every Google account on the device, not only those that authorized this
     * app before, and auto-select is off, so the user picks an account even when only one is
     * eligible.
     */
    private void initRequestBeforeCallLogin(String googleClientId) {
        try {
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(googleClientId)
                    .setAutoSelectEnabled(false)
                    .build();
            // Replaces any request from an earlier call, so each login uses the client id passed
            // most recently.
            mGetCredentialRequest = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();
            LogCatU.i(LOG_TAG_START + "V2 google-login-initRequest run done");
        } catch (Exception e) {
            // On failure the request is dropped, so login() is skipped after the failure is reported.
            mGetCredentialRequest = null;
            LogCatU.e(LOG_TAG_START + "V2 GoogleLoginHelper-initRequest(), try-catch-exception:" + e);
            // The failure goes to the listener that startGoogleLoginV2 stored just before this
            // call.
            if (null != onGoogleLoginResultListenerV2) {
                onGoogleLoginResultListenerV2.onFailedV2();
            }
        }
    }
}
