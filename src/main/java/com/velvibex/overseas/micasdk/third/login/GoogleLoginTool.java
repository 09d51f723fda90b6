package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;

import com.velvibex.baselib.utils.LogCatU;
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

    private GoogleLoginTool() {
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
