package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;

import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

/**
 * Google account tools shared by the two Google sign-in ways: GoogleLoginV2 (Credential Manager)
 * and GoogleLoginV1 (GoogleSignIn).
 */
public class GoogleLoginTool {

    /**
     * Key of the Google server client id in the init param EXTEND json.
     */
    public static final String EXTEND_KEY_GOOGLE_SERVER_CLIENT_ID = "google_server_client_id";

    /**
     * Request code of GoogleLoginV1's account picker.
     */
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN_V1 = 9001;

    /**
     * Gets the Google id token of the player's account; a cancelled or failed sign-in is only logged.
     */
    public interface OnGoogleLoginListener {
        void onSuccess(String googleIdToken);
    }

    private GoogleLoginTool() {
    }

    /**
     * Signs in with GoogleLoginV2; when the device offers it no Google account, falls back to
     * GoogleLoginV1 (its picker's result comes through the activity's onActivityResult) if the
     * configs' google_login_retry is on.
     */
    public static void googleLogin(Activity activity, OnGoogleLoginListener listener) {
        String clientId = getGoogleServerClientId();
        GoogleLoginV2.getInstance().startGoogleLoginV2(activity, clientId, new GoogleLoginV2.OnGoogleLoginResultListenerV2() {
            @Override
            public void onSuccessV2(String googleIdToken) {
                listener.onSuccess(googleIdToken);
            }

            @Override
            public void onFailedV2() {
                LogCatU.w("google login V2 failed");
            }

            @Override
            public void onIfNeedV1LoginOrFailedV2() {
                if (ConfigsHelper.getInstance().getGoogleLoginRetry() <= 0) {
                    LogCatU.w("google login V2: no credential, V1 retry off");
                    return;
                }
                GoogleLoginV1.getInstance().startGoogleLoginV1(activity, clientId, REQUEST_CODE_GOOGLE_SIGN_IN_V1,
                        new GoogleLoginV1.OnGoogleLoginResultListenerV1() {
                            @Override
                            public void onSuccessV1(String googleId, String googleEmail, String googleIdToken) {
                                listener.onSuccess(googleIdToken);
                            }

                            @Override
                            public void onFailedV1() {
                                LogCatU.w("google login V1 failed");
                            }
                        });
            }
        });
    }

    /**
     * The Google server client id given by the game ("" when it gave none).
     */
    public static String getGoogleServerClientId() {
        return InterfaceImplHelper.getInstance().getValueFromInitParamExtendJson(EXTEND_KEY_GOOGLE_SERVER_CLIENT_ID);
    }

    /**
     * Signs out of Google on both ways, whichever of them logged in. Without a client id from the
     * game there is no Google login to end, and both return at once.
     */
    public static void googleLogout(Activity activity) {
        if (activity == null) {
            return;
        }
        String googleClientId = getGoogleServerClientId();
        LogCatU.i("google logout");
        GoogleLoginV2.getInstance().logoutV2(activity, googleClientId);
        GoogleLoginV1.getInstance().logoutV1(activity, googleClientId);
    }
}
