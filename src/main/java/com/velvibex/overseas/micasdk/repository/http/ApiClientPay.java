package com.velvibex.overseas.micasdk.repository.http;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Pay server client (base URL: init param SDK_PAY_BASE_URL). Form-encoded POSTs,
 * {"code","msg","data"} envelope, results on the main thread. Requests that take an Activity send
 * the saved user's token read through it.
 */
public class ApiClientPay {

    interface PayService {
        @FormUrlEncoded
        @POST("check")
        Observable<Response<JsonObject>> payCheck(@Field("token") String token,
                                                  @Field("product_id") String productId,
                                                  @Field("language") String languageCode);

        @FormUrlEncoded
        @POST("birthday")
        Observable<Response<JsonObject>> payUpdateBirthday(@Field("token") String token,
                                                           @Field("birthday") String birthday);

        @FormUrlEncoded
        @POST("order/create")
        Observable<Response<JsonObject>> payUpdatePurchaseTokenAndCreateOrder(
                @Field("token") String token,
                @Field("product_id") String productId,
                @Field("google_order_id") String googleOrderId,
                @Field("purchase_token") String purchaseToken,
                @Field("purchase_original_json") String purchaseOriginalJson,
                @Field("plat_user_id") String platUserId,
                @Field("price_currency_code") String priceCurrencyCode,
                @Field("price_amount") String priceAmount);

        @FormUrlEncoded
        @POST("order/consume")
        Observable<Response<String>> payConsumePurchase(@Field("token") String token,
                                                        @Field("plat_user_id") String platUserId,
                                                        @Field("order_id") String platOrderId,
                                                        @Field("purchase_token") String purchaseToken,
                                                        @Field("product_id") String productId);
    }

    private final RetrofitHolder<PayService> pay = new RetrofitHolder<>(PayService.class,
            () -> InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_PAY_BASE_URL));

    private ApiClientPay() {
    }

    private static class SingleHolder {
        static final ApiClientPay INSTANCE = new ApiClientPay();
    }

    public static ApiClientPay getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Rebuilds the service from the current init params (after init or a server switch).
     */
    public void reInit() {
        pay.reset();
    }

    /**
     * Checks that the saved user may buy the product. Sends the user's token and the SDK's
     * language code. Answers 0 (go on), 10004 (user invalid), 40008 (Japanese language and no
     * birthday on file: ask the birthday, payUpdateBirthday, check again).
     */
    public Observable<Response<JsonObject>> payCheck(Activity activity, String productId) {
        String token = SdkUserState.tokenOf(activity);
        String languageCode = SdkUserState.languageCode(activity);
        return pay.call(s -> s.payCheck(token, productId, languageCode));
    }

    /**
     * Saves the user's birthday for the pay check (PAY_JAPAN_BIRTHDAY page).
     *
     * @param token    the user's token
     * @param birthday "yyyy-MM-dd"; refused (message) when malformed or in the future
     */
    public Observable<Response<JsonObject>> payUpdateBirthday(String token, String birthday) {
        return pay.call(s -> s.payUpdateBirthday(token, birthday));
    }

    /**
     * Reports the Google purchase and creates the order: data {"order_id": String}. The same
     * purchase token always gives the same order.
     *
     * @param priceCurrencyCode "" when unknown
     * @param priceAmount       price as a decimal string ("1.99"), "" when unknown
     */
    public Observable<Response<JsonObject>> payUpdatePurchaseTokenAndCreateOrder(Activity activity,
                                                                                 String productId,
                                                                                 String googleOrderId,
                                                                                 String purchaseToken,
                                                                                 String purchaseOriginalJson,
                                                                                 String platUserId,
                                                                                 String priceCurrencyCode,
                                                                                 String priceAmount) {
        String token = SdkUserState.tokenOf(activity);
        return pay.call(s -> s.payUpdatePurchaseTokenAndCreateOrder(token, productId, googleOrderId,
                purchaseToken, purchaseOriginalJson, platUserId, priceCurrencyCode, priceAmount));
    }

    /**
     * Logs the consumption of a purchase: the order is marked consumed; data is the order id.
     *
     * @param platOrderId the order id from order creation ("" to find it by purchase token)
     */
    public Observable<Response<String>> payConsumePurchase(Activity activity,
                                                           String platUserId,
                                                           String platOrderId,
                                                           String purchaseToken,
                                                           String productId) {
        String token = SdkUserState.tokenOf(activity);
        return pay.call(s -> s.payConsumePurchase(token, platUserId, platOrderId, purchaseToken, productId));
    }
}
