package com.velvibex.overseas.micasdk.repository.http;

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
 * "Other" server client (base URL: init param SDK_OTHER_BASE_URL): registration, password
 * reset/change and account deletion. Form-encoded POSTs, {"code","msg","data"} envelope, results on
 * the main thread. code 0 = done (mail sent, ...); otherwise msg is the server's message to show.
 * Passwords are the MD5 the caller made of the typed password.
 */
public class ApiClientOther {

    interface OtherService {
        @FormUrlEncoded
        @POST("register")
        Observable<Response<JsonObject>> registerPelneraId(@Field("email") String email,
                                                           @Field("psw") String md5Psw);

        @FormUrlEncoded
        @POST("register/resend")
        Observable<Response<JsonObject>> registerPelneraIdResendEmail(@Field("email") String email);

        @FormUrlEncoded
        @POST("psw/reset")
        Observable<Response<JsonObject>> changeOrResetPsw(@Field("email") String email,
                                                          @Field("psw") String md5Psw);

        @FormUrlEncoded
        @POST("delete/time_check")
        Observable<Response<JsonObject>> timeCheck(@Field("email") String email,
                                                   @Field("pelnera_id") long pelneraId);

        @FormUrlEncoded
        @POST("delete/mail")
        Observable<Response<JsonObject>> sendDeleteVerifyMail(@Field("token") String token,
                                                              @Field("email") String email);

        @FormUrlEncoded
        @POST("delete/third_mail")
        Observable<Response<JsonObject>> thirdDeleteMail(@Field("token") String token,
                                                         @Field("pelnera_id") long pelneraId,
                                                         @Field("email") String email);

        @FormUrlEncoded
        @POST("delete/confirm")
        Observable<Response<JsonObject>> deleteAccountConfirm(@Field("token") String token,
                                                              @Field("code") String verifyCode);
    }

    private final RetrofitHolder<OtherService> other = new RetrofitHolder<>(OtherService.class,
            () -> InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_OTHER_BASE_URL));

    private ApiClientOther() {
    }

    private static class SingleHolder {
        static final ApiClientOther INSTANCE = new ApiClientOther();
    }

    public static ApiClientOther getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Rebuilds the service from the current init params (after init or a server switch).
     */
    public void reInit() {
        other.reset();
    }

    /**
     * Registers an email account: refused when the email is taken; the account stays inactive
     * until the link of the activation mail is opened.
     *
     * @param fragment the page making the request (context holder)
     * @param md5Psw   MD5 of the typed password
     */
    public Observable<Response<JsonObject>> registerPelneraId(BaseFragment fragment, String email, String md5Psw) {
        return other.call(s -> s.registerPelneraId(email, md5Psw));
    }

    /**
     * Sends the activation mail of a registered, not yet activated email again.
     */
    public Observable<Response<JsonObject>> registerPelneraIdResendEmail(BaseFragment fragment, String email) {
        return other.call(s -> s.registerPelneraIdResendEmail(email));
    }

    /**
     * Forgot or change password: mails a link to the email; opening it sets the new password
     * (the old one stays valid until then). An unknown email is refused with a message.
     *
     * @param md5Psw MD5 of the new password
     */
    public Observable<Response<JsonObject>> changeOrResetPsw(BaseFragment fragment, String email, String md5Psw) {
        return other.call(s -> s.changeOrResetPsw(email, md5Psw));
    }

    /**
     * Delete-account time check: refused (message) while a deletion of the account is already
     * pending, or when no account matches the pelnera id (and the email, when one is given).
     *
     * @param email     the account's email, "" / null for an unbound third-party account
     * @param pelneraId the account's pelnera id
     */
    public Observable<Response<JsonObject>> timeCheck(String email, long pelneraId) {
        return other.call(s -> s.timeCheck(email, pelneraId));
    }

    /**
     * Mails the 6-digit delete verification code to the logged-in account's email (which must be
     * the one given). The token is read from the saved user.
     *
     * @param fragment the page making the request (its activity gives the saved token)
     * @param email    the account's email (User.getAccountName for a bound account)
     */
    public Observable<Response<JsonObject>> sendDeleteVerifyMail(BaseFragment fragment, String email) {
        String token = SdkUserState.tokenOfFragment(fragment);
        return other.call(s -> s.sendDeleteVerifyMail(token, email));
    }

    /**
     * For an unbound third-party account: mails the 6-digit delete verification code to the
     * contact email given. The token is read from the saved user.
     *
     * @param fragment  the page making the request (its activity gives the saved token)
     * @param pelneraId the account's pelnera id
     * @param email     the contact email
     */
    public Observable<Response<JsonObject>> thirdDeleteMail(BaseFragment fragment, long pelneraId, String email) {
        String token = SdkUserState.tokenOfFragment(fragment);
        return other.call(s -> s.thirdDeleteMail(token, pelneraId, email));
    }

    /**
     * Confirms the deletion with the code from the delete mail: code 0 = the account is deleted
     * (its tokens are invalid and it can no longer log in); a wrong or expired code is refused
     * with a message.
     *
     * @param token      the user's token
     * @param verifyCode the 6-digit code from the mail
     */
    public Observable<Response<JsonObject>> deleteAccountConfirm(String token, String verifyCode) {
        return other.call(s -> s.deleteAccountConfirm(token, verifyCode));
    }
}
