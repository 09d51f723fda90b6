package com.velvibex.overseas.micasdk.repository.http;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Account server client (base URL: init param SDK_ACCOUNT_BASE_URL) and the SDK configs
 * (base URL: SDK_CONFIG_BASE_URL). All requests are form-encoded POSTs answered with the
 * {"code","msg","data"} envelope; results arrive on the main thread.
 * <p>
 * Passwords are always sent as the MD5 the caller made of the typed password (MD5U.encrypt).
 * <p>
 * User data: every log-in, the user info refresh and the binds answer {@code data} as one user
 * object, which the User bean reads with Gson:
 * <pre>
 * {
 *   "token":        String  session token for later requests (auto-login, pay, binds, delete)
 *   "open_id":      String  the user's id given to the game; kept when a guest binds a new email
 *   "account_name": String  email for email/bound accounts, the Google email or Facebook name for
 *                           unbound third-party accounts, "" for a guest
 *   "email":        String  the bound, verified email; "" until one is bound (guest/third-party)
 *   "pelnera_id":   long    the numeric account id (delete-account requests)
 *   "account_type": String  "email", "guest", "google" or "facebook"
 *   "email_bound":  boolean true once an email is bound and verified
 * }
 * </pre>
 * A refused log-in answers a non-zero code with the message to show; an unknown token 10004.
 */
public class ApiClientAccount {

    interface AccountService {
        @FormUrlEncoded
        @POST("login/email")
        Observable<Response<JsonObject>> loginByEmail(@Field("email") String email,
                                                      @Field("psw") String md5Psw);

        @FormUrlEncoded
        @POST("login/guest")
        Observable<Response<JsonObject>> loginByGuest(@Field("device_id") String deviceId);

        @FormUrlEncoded
        @POST("login/token")
        Observable<Response<JsonObject>> loginByToken(@Field("token") String token);

        @FormUrlEncoded
        @POST("login/google")
        Observable<Response<JsonObject>> loginByGoogle(@Field("id_token") String idToken,
                                                       @Field("client_id") String clientId);

        @FormUrlEncoded
        @POST("login/facebook")
        Observable<Response<JsonObject>> loginByFacebook(@Field("access_token") String accessToken);

        @FormUrlEncoded
        @POST("user/info")
        Observable<Response<JsonObject>> getUserInfo(@Field("token") String token);

        @FormUrlEncoded
        @POST("bind/guest/new")
        Observable<Response<JsonObject>> guestBindNewAccount(@Field("token") String guestToken,
                                                             @Field("email") String email,
                                                             @Field("psw") String md5Psw);

        @FormUrlEncoded
        @POST("bind/guest/exist")
        Observable<Response<JsonObject>> guestBindExistAccount(@Field("token") String guestToken,
                                                               @Field("email") String email);

        @FormUrlEncoded
        @POST("bind/third/new")
        Observable<Response<JsonObject>> thirdBindNewAccount(@Field("token") String token,
                                                             @Field("email") String email,
                                                             @Field("psw") String md5Psw);
    }

    interface ConfigService {
        @FormUrlEncoded
        @POST("sdk/configs")
        Observable<Response<JsonArray>> configs(@Field("game_name") String gameName,
                                                @Field("game_channel_id") int gameChannelId);
    }

    private final RetrofitHolder<AccountService> account = new RetrofitHolder<>(AccountService.class,
            () -> InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL));
    private final RetrofitHolder<ConfigService> config = new RetrofitHolder<>(ConfigService.class,
            () -> InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_CONFIG_BASE_URL));

    private ApiClientAccount() {
    }

    private static class SingleHolder {
        static final ApiClientAccount INSTANCE = new ApiClientAccount();
    }

    public static ApiClientAccount getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Rebuilds the services from the current init params (after init or a server switch).
     */
    public void reInit() {
        account.reset();
        config.reset();
    }

    /**
     * The SDK configs of a game and channel: data is the array of {"k","v"[,"update_time"]}
     * entries that InterfaceImplHelper.analysisAndSaveConfigsJson reads. An unknown game name or
     * channel is refused with a non-zero code.
     *
     * @param activity      the caller's activity (context holder only)
     * @param gameName      init param GAME_NAME
     * @param gameChannelId init param GAME_CHANNEL_ID as a number
     */
    public Observable<Response<JsonArray>> configs(Activity activity, String gameName, int gameChannelId) {
        return config.call(s -> s.configs(gameName, gameChannelId));
    }

    /**
     * Log-in with email and password. Refused (non-zero code, message) for an unknown email,
     * a wrong password, an account whose activation link has not been opened, a deleted account.
     *
     * @param md5Psw MD5 of the typed password
     */
    public Observable<Response<JsonObject>> loginByEmail(String email, String md5Psw) {
        return account.call(s -> s.loginByEmail(email, md5Psw));
    }

    /**
     * Guest log-in: the server keeps one guest account per device id (made on first use).
     */
    public Observable<Response<JsonObject>> loginByGuest(String deviceId) {
        return account.call(s -> s.loginByGuest(deviceId));
    }

    /**
     * Auto-login with a saved token; an unknown token answers 10004.
     */
    public Observable<Response<JsonObject>> loginByToken(String token) {
        return account.call(s -> s.loginByToken(token));
    }

    /**
     * Google log-in with the id token of Google sign-in; the server checks the token's audience
     * against the game's server client id and makes or finds the Google account.
     *
     * @param idToken  the Google id token
     * @param clientId the server client id the token was requested for
     */
    public Observable<Response<JsonObject>> loginByGoogle(String idToken, String clientId) {
        return account.call(s -> s.loginByGoogle(idToken, clientId));
    }

    /**
     * Facebook log-in with the Facebook access token; the server makes or finds the account.
     */
    public Observable<Response<JsonObject>> loginByFacebook(String accessToken) {
        return account.call(s -> s.loginByFacebook(accessToken));
    }

    /**
     * The current data of the token's user (refresh, e.g. after a bind link was opened);
     * 10004 for an unknown token.
     */
    public Observable<Response<JsonObject>> getUserInfo(String token) {
        return account.call(s -> s.getUserInfo(token));
    }

    /**
     * A guest binds a new email + password: the email must not be taken; a confirmation link is
     * mailed to it, and once it is opened the guest becomes an email account with the same open id.
     *
     * @param fragment   the page making the request (context holder)
     * @param guestToken the guest's token
     * @param md5Psw     MD5 of the typed password
     */
    public Observable<Response<JsonObject>> guestBindNewAccount(BaseFragment fragment, String guestToken,
                                                                String email, String md5Psw) {
        return account.call(s -> s.guestBindNewAccount(guestToken, email, md5Psw));
    }

    /**
     * The logged-in guest binds to an existing, activated email account: a link is mailed to that
     * account; once it is opened the guest's token belongs to that account (refresh with
     * getUserInfo). The guest's token is read from the saved user.
     *
     * @param fragment the page making the request (its activity gives the saved token)
     */
    public Observable<Response<JsonObject>> guestBindExistAccount(BaseFragment fragment, String email) {
        String token = SdkUserState.tokenOfFragment(fragment);
        return account.call(s -> s.guestBindExistAccount(token, email));
    }

    /**
     * The logged-in third-party (Google/Facebook) account binds a new email + password: the email
     * must not be taken; once the mailed link is opened the email is bound. The token is read from
     * the saved user.
     *
     * @param fragment the page making the request (its activity gives the saved token)
     * @param md5Psw   MD5 of the typed password
     */
    public Observable<Response<JsonObject>> thirdBindNewAccount(BaseFragment fragment, String email, String md5Psw) {
        String token = SdkUserState.tokenOfFragment(fragment);
        return account.call(s -> s.thirdBindNewAccount(token, email, md5Psw));
    }
}
