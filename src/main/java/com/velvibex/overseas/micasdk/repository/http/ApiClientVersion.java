package com.velvibex.overseas.micasdk.repository.http;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Collect-resource ("version") server client (base URL: init param SDK_COLLECT_RES_CONST_BASE_URL,
 * which init copies from SDK_CONFIG_BASE_URL; the config base is used while it is unset).
 * Form-encoded POST, {"code","msg","data"} envelope, results on the main thread.
 */
public class ApiClientVersion {

    interface VersionService {
        @FormUrlEncoded
        @POST("sdk/collect_res")
        Observable<Response<JsonObject>> getCollectRes(@Field("game_channel_id") int gameChannelId,
                                                       @Field("uid") String uId);
    }

    private final RetrofitHolder<VersionService> version = new RetrofitHolder<>(VersionService.class,
            () -> {
                Map<MTSInitParamKey, String> params = InterfaceImpl.getInstance().getmInitParams();
                String url = params.get(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL);
                return url == null || url.isEmpty() ? params.get(MTSInitParamKey.SDK_CONFIG_BASE_URL) : url;
            });

    private ApiClientVersion() {
    }

    private static class SingleHolder {
        static final ApiClientVersion INSTANCE = new ApiClientVersion();
    }

    public static ApiClientVersion getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Rebuilds the service from the current init params (after init or a server switch).
     */
    public void reInit() {
        version.reset();
    }

    /**
     * The channel's collect resources: data {"is_audit": 0|1, ...}; with is_audit 1 also
     * "urls": {"login","register","pay"} base URLs the SDK switches to.
     *
     * @param gameChannelId init param GAME_CHANNEL_ID as a number
     * @param uId           the game's user id
     */
    public Observable<Response<JsonObject>> getCollectRes(int gameChannelId, String uId) {
        return version.call(s -> s.getCollectRes(gameChannelId, uId));
    }
}
