package com.velvibex.overseas.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.repository.bean.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The logged-in user (saved, so the next start can log in with its token) and the list of the
 * accounts that logged in on this device, newest first.
 */
public class UserHelper {

    private static final String SP_NAME = "mts_sdk_user";
    private static final String KEY_CUR_USER = "cur_user";
    private static final String KEY_USER_LIST = "user_list";

    private final Gson gson = new Gson();

    /**
     * Whether the game is logged in now (set on each login event, cleared with the user).
     */
    private volatile boolean isOnLoginState = false;

    private UserHelper() {
    }

    private static class SingleHolder {
        static final UserHelper INSTANCE = new UserHelper();
    }

    public static UserHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the user as the current one and puts it at the head of the user list (an older entry
     * with the same open id is dropped).
     */
    public void saveUser(Context context, User user) {
        if (context == null || user == null) {
            return;
        }
        List<User> list = getUserList(context);
        Iterator<User> it = list.iterator();
        while (it.hasNext()) {
            User old = it.next();
            if (old == null || (old.getOpenId() != null && old.getOpenId().equals(user.getOpenId()))) {
                it.remove();
            }
        }
        list.add(0, user);
        sp(context).edit()
                .putString(KEY_CUR_USER, gson.toJson(user))
                .putString(KEY_USER_LIST, gson.toJson(list))
                .apply();
    }

    /**
     * The current user, null when logged out.
     */
    public User getUser(Context context) {
        if (context == null) {
            return null;
        }
        String json = sp(context).getString(KEY_CUR_USER, "");
        if (StringU.isNullOrEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, User.class);
        } catch (Exception e) {
            LogU.e("saved user can not be read: " + e.getMessage());
            return null;
        }
    }

    /**
     * The current user's token, "" when logged out.
     */
    public String getToken(Context context) {
        User user = getUser(context);
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    /**
     * The current user's open id, "" when logged out.
     */
    public String getUserOpenId(Context context) {
        User user = getUser(context);
        return user == null || user.getOpenId() == null ? "" : user.getOpenId();
    }

    /**
     * Forgets the current user (logout); the user list stays.
     */
    public void clearUser(Context context) {
        isOnLoginState = false;
        if (context == null) {
            return;
        }
        sp(context).edit().remove(KEY_CUR_USER).apply();
    }

    /**
     * The accounts that logged in on this device, newest first (never null).
     */
    public List<User> getUserList(Context context) {
        List<User> list = null;
        if (context != null) {
            String json = sp(context).getString(KEY_USER_LIST, "");
            if (StringU.isNotNullOrEmpty(json)) {
                try {
                    list = gson.fromJson(json, new TypeToken<List<User>>() {
                    }.getType());
                } catch (Exception e) {
                    LogU.e("saved user list can not be read: " + e.getMessage());
                }
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    public void setIsOnLoginState(boolean isOnLoginState) {
        this.isOnLoginState = isOnLoginState;
    }

    public boolean isOnLoginState() {
        return isOnLoginState;
    }
}
