package com.velvibex.overseas.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's configs: the remote ones the configs request brings (kept in memory and saved, so the
 * last known values, e.g. the agreement version, survive a start without network) and the local
 * ones (language, privacy consent, announcement state).
 */
public class ConfigsHelper {

    private static final String SP_NAME = "mts_sdk_configs";

    //<editor-fold desc="keys">
    /** the remote configs, one json object */
    private static final String KEY_REMOTE_CONFIGS = "remote_configs";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    /** update_time of the last announcement shown */
    private static final String KEY_ANNOUNCE_UPDATE_TIME = "announce_update_time";
    /** the day (yyyyMMdd) the player ticked "don't show today" */
    private static final String KEY_ANNOUNCE_READ_DAY = "announce_read_day";
    private static final String KEY_HAD_AGREE_PRIVACY = "had_agree_privacy";
    /** the agreement_version the player agreed to */
    private static final String KEY_AGREE_PRIVACY_VERSION = "agree_privacy_version";

    private static final String R_NOTICE = "notice";
    private static final String R_NOTICE_UPDATE_TIME = "notice_update_time";
    private static final String R_REAL_SWITCH = "real_switch";
    private static final String R_USER_AGREEMENT = "user_agreement";
    private static final String R_USER_AGREEMENT_UPDATE_TIME = "user_agreement_update_time";
    private static final String R_PAY_QQ = "pay_qq";
    private static final String R_ANTI_ADDICTION_SWITCH = "anti_addiction_switch";
    private static final String R_GAME_RESOURCE = "game_resource";
    private static final String R_GRAPHIC_VERIFY_HTML_URL = "graphic_verify_html_url";
    private static final String R_AGREEMENT_VERSION = "agreement_version";
    private static final String R_DELETE_PROTOCOL = "delete_protocol";
    private static final String R_DELETE_NOTICE = "delete_notice";
    private static final String R_FB_ANDROID_SWITCH = "fb_android_switch";
    private static final String R_GOOGLE_LOGIN_RETRY = "google_login_retry";
    private static final String R_IS_CHECK_AGE = "is_check_age";
    //</editor-fold>

    /**
     * The application context, remembered from the calls that pass a Context; used to save and load
     * the remote configs, whose methods take none.
     */
    private Context appContext;
    /**
     * Whether the remote configs below hold values (set or loaded).
     */
    private boolean remoteLoaded = false;

    //<editor-fold desc="remote configs (defaults as analysisAndSaveConfigsJson's)">
    private String notice = "";
    private long noticeUpdateTime = 0L;
    private int realSwitch = 1;
    private String userAgreement = "";
    private long userAgreementUpdateTime = 0L;
    private String payQQ = "1000000000";
    private int antiAddictionSwitch = 1;
    private JsonArray gameResJa = new JsonArray();
    private String graphicVerifyHtmlUrl = "";
    private String agreementVersion = "";
    private String deleteProtocol = "";
    private String deleteNotice = "";
    private int fbAndroidSwitch = 1;
    private int googleLoginRetry = 0;
    private int isCheckAge = 0;
    //</editor-fold>

    private ConfigsHelper() {
    }

    private static class SingleHolder {
        static final ConfigsHelper INSTANCE = new ConfigsHelper();
    }

    public static ConfigsHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private SharedPreferences sp(Context context) {
        remember(context);
        return appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private void remember(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    //==============================================================================================
    //                                       remote configs
    //==============================================================================================

    /**
     * Stores the configs the server sent (all fifteen at once; analysisAndSaveConfigsJson gives
     * the defaults for the ones it did not send).
     */
    public synchronized void initRemoteConfigs(String noticeString, int realSwitch,
                                               String userAgreementString,
                                               long noticeUpdateTime, long userAgreeMentUpdateTime,
                                               String paymentQQ, int antiAddictionSwitch,
                                               JsonArray gameResList, String graphicVerifyHtmlUrl,
                                               String agreementVersion, String deleteProtocol,
                                               String deleteNotice, int fbAndroidSwitch,
                                               int googleLoginRetry, int isCheckAge) {
        this.notice = nonNull(noticeString);
        this.realSwitch = realSwitch;
        this.userAgreement = nonNull(userAgreementString);
        this.noticeUpdateTime = noticeUpdateTime;
        this.userAgreementUpdateTime = userAgreeMentUpdateTime;
        this.payQQ = nonNull(paymentQQ);
        this.antiAddictionSwitch = antiAddictionSwitch;
        this.gameResJa = gameResList == null ? new JsonArray() : gameResList;
        this.graphicVerifyHtmlUrl = nonNull(graphicVerifyHtmlUrl);
        this.agreementVersion = nonNull(agreementVersion);
        this.deleteProtocol = nonNull(deleteProtocol);
        this.deleteNotice = nonNull(deleteNotice);
        this.fbAndroidSwitch = fbAndroidSwitch;
        this.googleLoginRetry = googleLoginRetry;
        this.isCheckAge = isCheckAge;
        remoteLoaded = true;
        saveRemoteConfigs();
    }

    private void saveRemoteConfigs() {
        if (appContext == null) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty(R_NOTICE, notice);
        o.addProperty(R_NOTICE_UPDATE_TIME, noticeUpdateTime);
        o.addProperty(R_REAL_SWITCH, realSwitch);
        o.addProperty(R_USER_AGREEMENT, userAgreement);
        o.addProperty(R_USER_AGREEMENT_UPDATE_TIME, userAgreementUpdateTime);
        o.addProperty(R_PAY_QQ, payQQ);
        o.addProperty(R_ANTI_ADDICTION_SWITCH, antiAddictionSwitch);
        o.add(R_GAME_RESOURCE, gameResJa);
        o.addProperty(R_GRAPHIC_VERIFY_HTML_URL, graphicVerifyHtmlUrl);
        o.addProperty(R_AGREEMENT_VERSION, agreementVersion);
        o.addProperty(R_DELETE_PROTOCOL, deleteProtocol);
        o.addProperty(R_DELETE_NOTICE, deleteNotice);
        o.addProperty(R_FB_ANDROID_SWITCH, fbAndroidSwitch);
        o.addProperty(R_GOOGLE_LOGIN_RETRY, googleLoginRetry);
        o.addProperty(R_IS_CHECK_AGE, isCheckAge);
        sp(appContext).edit().putString(KEY_REMOTE_CONFIGS, o.toString()).apply();
    }

    /**
     * Before the first configs request of this run, the values saved by an earlier one are used.
     */
    private synchronized void ensureRemoteLoaded() {
        if (remoteLoaded || appContext == null) {
            return;
        }
        String json = sp(appContext).getString(KEY_REMOTE_CONFIGS, "");
        if (StringU.isNullOrEmpty(json)) {
            return;
        }
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            notice = str(o, R_NOTICE, notice);
            noticeUpdateTime = o.has(R_NOTICE_UPDATE_TIME) ? o.get(R_NOTICE_UPDATE_TIME).getAsLong() : noticeUpdateTime;
            realSwitch = integer(o, R_REAL_SWITCH, realSwitch);
            userAgreement = str(o, R_USER_AGREEMENT, userAgreement);
            userAgreementUpdateTime = o.has(R_USER_AGREEMENT_UPDATE_TIME) ? o.get(R_USER_AGREEMENT_UPDATE_TIME).getAsLong() : userAgreementUpdateTime;
            payQQ = str(o, R_PAY_QQ, payQQ);
            antiAddictionSwitch = integer(o, R_ANTI_ADDICTION_SWITCH, antiAddictionSwitch);
            JsonElement res = o.get(R_GAME_RESOURCE);
            gameResJa = res != null && res.isJsonArray() ? res.getAsJsonArray() : gameResJa;
            graphicVerifyHtmlUrl = str(o, R_GRAPHIC_VERIFY_HTML_URL, graphicVerifyHtmlUrl);
            agreementVersion = str(o, R_AGREEMENT_VERSION, agreementVersion);
            deleteProtocol = str(o, R_DELETE_PROTOCOL, deleteProtocol);
            deleteNotice = str(o, R_DELETE_NOTICE, deleteNotice);
            fbAndroidSwitch = integer(o, R_FB_ANDROID_SWITCH, fbAndroidSwitch);
            googleLoginRetry = integer(o, R_GOOGLE_LOGIN_RETRY, googleLoginRetry);
            isCheckAge = integer(o, R_IS_CHECK_AGE, isCheckAge);
            remoteLoaded = true;
        } catch (Exception e) {
            LogU.e("saved configs can not be read: " + e.getMessage());
        }
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private static int integer(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The announcement (HTML), "" when there is none.
     */
    public String getAnnounce() {
        ensureRemoteLoaded();
        return notice;
    }

    public long getAnnounceUpdateTime() {
        ensureRemoteLoaded();
        return noticeUpdateTime;
    }

    /**
     * The user agreement text (HTML) the first privacy page shows.
     */
    public String getUserAgreement() {
        ensureRemoteLoaded();
        return userAgreement;
    }

    /**
     * The version of the agreement; a new version asks for consent again.
     */
    public String getAgreementVersion() {
        ensureRemoteLoaded();
        return agreementVersion;
    }

    /**
     * The game resource entries, {"k": name, "v": url} each (never null).
     */
    public JsonArray getGameResJa() {
        ensureRemoteLoaded();
        return gameResJa;
    }

    /**
     * The account deletion notice (HTML).
     */
    public String getDeleteNotice() {
        ensureRemoteLoaded();
        return deleteNotice;
    }

    /**
     * The url of the account deletion agreement.
     */
    public String getDeleteProtocol() {
        ensureRemoteLoaded();
        return deleteProtocol;
    }

    /**
     * Whether Facebook login is offered (fb_android_switch == 1).
     */
    public boolean isFbAndroidSwitchOn() {
        ensureRemoteLoaded();
        return fbAndroidSwitch == 1;
    }

    /**
     * How often a failed Google login is retried with the older sign-in.
     */
    public int getGoogleLoginRetry() {
        ensureRemoteLoaded();
        return googleLoginRetry;
    }

    /**
     * Whether registering asks for the birthday (is_check_age == 1).
     */
    public boolean isCheckAge() {
        ensureRemoteLoaded();
        return isCheckAge == 1;
    }

    //==============================================================================================
    //                                        announcement
    //==============================================================================================

    /**
     * An announcement is shown when there is one and it is newer than the one shown last, or the
     * player has not ticked "don't show today" today.
     */
    public boolean isNeedShowAnnounce(Context context) {
        if (context == null) {
            return false;
        }
        remember(context);
        if (StringU.isNullOrEmpty(getAnnounce())) {
            return false;
        }
        SharedPreferences sp = sp(context);
        boolean isNewer = getAnnounceUpdateTime() > sp.getLong(KEY_ANNOUNCE_UPDATE_TIME, -1L);
        boolean isReadToday = today().equals(sp.getString(KEY_ANNOUNCE_READ_DAY, ""));
        return isNewer || !isReadToday;
    }

    /**
     * Remembers the update_time of the announcement being shown.
     */
    public void saveAnnounceUpdateTime(Context context) {
        if (context == null) {
            return;
        }
        long updateTime = getAnnounceUpdateTime();
        sp(context).edit().putLong(KEY_ANNOUNCE_UPDATE_TIME, updateTime).apply();
    }

    /**
     * "Don't show today": the announcement is not shown again today unless a newer one comes.
     */
    public void setAnnounceRead(Context context) {
        if (context == null) {
            return;
        }
        sp(context).edit().putString(KEY_ANNOUNCE_READ_DAY, today()).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    //==============================================================================================
    //                                          language
    //==============================================================================================

    /**
     * The SDK's language code; until one is set, the device's language ("en" when unknown).
     */
    public String getLanguageCode(Context context) {
        String code = context == null ? "" : sp(context).getString(KEY_LANGUAGE_CODE, "");
        if (StringU.isNotNullOrEmpty(code)) {
            return code;
        }
        String deviceLanguage = Locale.getDefault().getLanguage();
        return StringU.isNotNullOrEmpty(deviceLanguage) ? deviceLanguage : "en";
    }

    public void setLanguageCode(Context context, String languageCode) {
        if (context == null || StringU.isNullOrEmpty(languageCode)) {
            return;
        }
        sp(context).edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }

    //==============================================================================================
    //                                       privacy consent
    //==============================================================================================

    /**
     * Whether the player agreed to the privacy protocol in its current version.
     */
    public boolean isHadAgreePrivacyProtocol(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = sp(context);
        if (!sp.getBoolean(KEY_HAD_AGREE_PRIVACY, false)) {
            return false;
        }
        return getAgreementVersion().equals(sp.getString(KEY_AGREE_PRIVACY_VERSION, ""));
    }

    public void setHadAgreePrivacyProtocol(Context context) {
        if (context == null) {
            return;
        }
        sp(context).edit().putBoolean(KEY_HAD_AGREE_PRIVACY, true).apply();
    }

    /**
     * Records the agreement version being agreed to.
     */
    public void refreshAgreePrivacyProtocolLocalVersion(Context context) {
        if (context == null) {
            return;
        }
        sp(context).edit().putString(KEY_AGREE_PRIVACY_VERSION, getAgreementVersion()).apply();
    }

    /**
     * Device information (device id, MAC) may be read only after the player agreed (to any version).
     */
    public boolean isCanGetUserPrivacyInfo(Context context) {
        return context != null && sp(context).getBoolean(KEY_HAD_AGREE_PRIVACY, false);
    }
}
