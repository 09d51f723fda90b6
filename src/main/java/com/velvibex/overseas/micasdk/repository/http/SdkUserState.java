package com.velvibex.overseas.micasdk.repository.http;

import android.content.Context;

import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * What the request methods whose signatures carry no token read from the SDK's saved state:
 * the logged-in user's token and the SDK's language code.
 */
final class SdkUserState {

    private SdkUserState() {
    }

    /**
     * The saved token of the logged-in user, "" when there is none.
     */
    static String tokenOf(Context context) {
        if (context == null) {
            return "";
        }
        String token = UserHelper.getInstance().getToken(context);
        return token == null ? "" : token;
    }

    /**
     * The saved token, with the fragment's activity as the Context.
     */
    static String tokenOfFragment(BaseFragment fragment) {
        return tokenOf(fragment == null ? null : fragment.getActivity());
    }

    /**
     * The SDK's current language code (e.g. "en", "ja"), "" when unknown.
     */
    static String languageCode(Context context) {
        if (context == null) {
            return "";
        }
        String code = ConfigsHelper.getInstance().getLanguageCode(context);
        return code == null ? "" : code;
    }
}
