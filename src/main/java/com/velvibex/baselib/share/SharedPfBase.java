package com.velvibex.baselib.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base library preferences (one SharedPreferences file of the app).
 */
public class SharedPfBase {

    private static final String SP_NAME = "mts_baselib_sp";
    private static final String KEY_ACCOUNT_BASE_URL = "account_base_url";

    private SharedPfBase() {
    }

    private static class SingleHolder {
        static final SharedPfBase INSTANCE = new SharedPfBase();
    }

    public static SharedPfBase getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Stores the account server's base url in use (set at init and on a server switch).
     */
    public void setAccountBaseUrl(Context context, String accountBaseUrl) {
        sp(context).edit().putString(KEY_ACCOUNT_BASE_URL, accountBaseUrl).apply();
    }

    private SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
