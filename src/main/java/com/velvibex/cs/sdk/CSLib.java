package com.velvibex.cs.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.repository.http.CSApiCallback;
import com.velvibex.cs.repository.http.CSApiClient;
import com.velvibex.cs.ui.staffservice.StaffServiceChatAct;

/**
 * Customer-service library: the user's tickets and the chat with the staff, on the CS server
 * (SDK_CS_BASE_URL) with pictures on the OSS host (SDK_CS_OSS_URL).
 */
public class CSLib {

    private static class SingleHolder {
        static final CSLib INSTANCE = new CSLib();
    }

    public static CSLib getInstance() {
        return SingleHolder.INSTANCE;
    }

    private volatile boolean isInit = false;
    private String csBaseUrl = "";
    private String ossUrl = "";
    private int channelId;
    private String gameName = "";
    private String languageType = "en";
    private OnCSCallback onCSCallback;

    private CSLib() {
    }

    /**
     * Base urls get a trailing '/'. Without a cs base url the library stays uninitialised.
     */
    public void init(String csBaseUrl, String accountBaseUrl, String ossUrl, int channelId, String gameName,
                     OnCSCallback onCSCallback) {
        this.csBaseUrl = formatUrl(csBaseUrl);
        this.ossUrl = formatUrl(ossUrl);
        this.channelId = channelId;
        this.gameName = gameName == null ? "" : gameName;
        this.onCSCallback = onCSCallback;
        this.isInit = !this.csBaseUrl.isEmpty();
        LogU.d("CSLib init isInit=" + isInit + " csBaseUrl=" + this.csBaseUrl + " ossUrl=" + this.ossUrl
                + " channelId=" + channelId + " gameName=" + this.gameName);
    }

    /**
     * The language the CS pages and server answers use (sent with every request).
     */
    public void setLanguageType(Activity activity, String languageType) {
        if (languageType != null && !languageType.trim().isEmpty()) {
            this.languageType = languageType.trim();
        }
        LogU.d("CSLib setLanguageType " + this.languageType);
    }

    public boolean isInit() {
        return isInit;
    }

    /** OSS host of the pictures, ending with '/' ("" when not given) */
    public String getOssUrl() {
        return ossUrl;
    }

    public String getCsBaseUrl() {
        return csBaseUrl;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getLanguageType() {
        return languageType;
    }

    /**
     * Switches to the servers of the map: each of SDK_CS_BASE_URL and SDK_CS_OSS_URL that is
     * present (non-empty) replaces the current one.
     */
    public void changeSDKServerForX(ArrayMap<MTSInitParamKey, String> params) {
        if (params == null) {
            return;
        }
        String newCs = formatUrl(params.get(MTSInitParamKey.SDK_CS_BASE_URL));
        String newOss = formatUrl(params.get(MTSInitParamKey.SDK_CS_OSS_URL));
        if (!newCs.isEmpty()) {
            csBaseUrl = newCs;
        }
        if (!newOss.isEmpty()) {
            ossUrl = newOss;
        }
        LogU.d("CSLib changeSDKServerForX csBaseUrl=" + csBaseUrl + " ossUrl=" + ossUrl);
    }

    /**
     * Opens the chat screen with the user's tickets.
     */
    public void enter(Activity activity, String token) {
        if (!isInit) {
            LogU.e("CSLib enter: not initialised");
            return;
        }
        if (activity == null || activity.isFinishing()) {
            LogU.e("CSLib enter: no valid activity");
            return;
        }
        Intent intent = new Intent(activity, StaffServiceChatAct.class);
        intent.putExtra(StaffServiceChatAct.EXTRA_TOKEN, token == null ? "" : token);
        activity.startActivity(intent);
    }

    /**
     * Asks the CS server whether the staff wrote messages the user has not read; the answer goes to
     * OnCSCallback.onHaveNewMsg on the main thread. A failed request is logged and not reported.
     */
    public void queryUnreadMsg(Activity activity, String token) {
        if (!isInit) {
            LogU.e("CSLib queryUnreadMsg: not initialised");
            return;
        }
        CSApiClient.getInstance().queryUnread(token, new CSApiCallback<Integer>() {
            @Override
            public void onSuccess(Integer unreadCount) {
                LogU.d("CSLib queryUnreadMsg unread_count=" + unreadCount);
                if (onCSCallback != null) {
                    onCSCallback.onHaveNewMsg(unreadCount != null && unreadCount > 0);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogU.e("CSLib queryUnreadMsg failed: " + code + " " + msg);
            }
        });
    }

    private static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        String u = url.trim();
        if (u.isEmpty()) {
            return "";
        }
        return u.endsWith("/") ? u : u + "/";
    }
}
