/*
 * Sends the three CS server requests and turns each answer into one CSApiCallback call on the main
 * thread. Each public method builds the common form fields, gets the Retrofit API through api()
 * and hands the call to enqueue. api() rebuilds the API whenever CSLib's cs base url differs from
 * the one it was last built with. enqueue unwraps the CSResponse envelope: code 0 goes to
 * onSuccess with its data, and any other code goes to onFail with the server's code and msg. A
 * missing body, a network error or an exception while building the call goes to onFail with -1.
 */
package com.velvibex.cs.repository.http;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.repository.modle.ProblemDetail;
import com.velvibex.cs.sdk.CSLib;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls the CS server (base url = CSLib's cs base url). Requests run on OkHttp's threads, answers
 * are posted to the main looper.
 */
public class CSApiClient {

    /**
     * The class loader creates INSTANCE once, on the first getInstance call, with no explicit
     * locking.
     */
    private static class SingleHolder {
        static final CSApiClient INSTANCE = new CSApiClient();
    }

    public static CSApiClient getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Created on the first api() call and reused by every later rebuild, so the dispatcher threads
     * and connections outlive a server switch.
     */
    private OkHttpClient okHttpClient;
    private CSApi api;
    /**
     * The url the current api was built with; api() compares it against CSLib's current value.
     */
    private String apiBaseUrl;

    private CSApiClient() {
    }

    /**
     * The API for the current cs base url; rebuilt when the url changed (changeSDKServerForX).
     */
    private synchronized CSApi api() {
        // An empty base url (CSLib not initialised) makes Retrofit's baseUrl throw, and each
        // public method catches that and reports -1 through failOnMain.
        String baseUrl = CSLib.getInstance().getCsBaseUrl();
        // The API is rebuilt only on first use or after the url changed, for example through
        // changeSDKServerForX; synchronized keeps two threads from building it at the same time.
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            if (okHttpClient == null) {
                // daemon request threads: an idle client never keeps the process alive
                ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "mts-cs-http");
                        t.setDaemon(true);
                        return t;
                    }
                });
                okHttpClient = new OkHttpClient.Builder()
                        .dispatcher(new Dispatcher(executor))
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .build();
            }
            // Relative paths such as problem/list resolve under the base url only because
            // CSLib.formatUrl ends it with '/'.
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(CSApi.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    /**
     * Each call makes a new Handler, but all of them post to the same main looper.
     */
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Each request carries these four fields; a null token, game name or language is sent as an
     * empty string rather than left out.
     */
    private Map<String, String> commonFields(String token) {
        Map<String, String> fields = new ArrayMap<>();
        fields.put("token", token == null ? "" : token);
        fields.put("game_channel_id", String.valueOf(CSLib.getInstance().getChannelId()));
        fields.put("game_name", nullToEmpty(CSLib.getInstance().getGameName()));
        fields.put("lang", nullToEmpty(CSLib.getInstance().getLanguageType()));
        return fields;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * callback gets the number of staff messages the user has not read yet.
     */
    public void queryUnread(String token, final CSApiCallback<Integer> callback) {
        Call<CSResponse<JsonObject>> call;
        try {
            // Building the call can throw; the error is still delivered through the callback on
            // the main thread rather than thrown at the caller.
            call = api().queryUnread(commonFields(token));
        } catch (Exception e) {
            failOnMain(callback, -1, String.valueOf(e.getMessage()));
            return;
        }
        enqueue(call, new CSApiCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // This runs on the main thread already, so callback is called directly. A missing
                // data object, a missing key or a JSON null value (not a primitive) becomes
                // onFail(-1); for example {"unread_count": 3} gives onSuccess(3).
                JsonElement count = data == null ? null : data.get("unread_count");
                if (count == null || !count.isJsonPrimitive()) {
                    callback.onFail(-1, "no unread_count in the answer");
                    return;
                }
                callback.onSuccess(count.getAsInt());
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public void queryProblemList(String token, CSApiCallback<List<ProblemDetail>> callback) {
        Call<CSResponse<List<ProblemDetail>>> call;
        try {
            call = api().queryProblemList(commonFields(token));
        } catch (Exception e) {
            failOnMain(callback, -1, String.valueOf(e.getMessage()));
            return;
        }
        enqueue(call, callback);
    }

    public void markRead(String token, int problemId, CSApiCallback<JsonObject> callback) {
        Call<CSResponse<JsonObject>> call;
        try {
            Map<String, String> fields = commonFields(token);
            // problem_id is added to the common fields as text, so problemId 42 is sent as "42".
            fields.put("problem_id", String.valueOf(problemId));
            call = api().markRead(fields);
        } catch (Exception e) {
            failOnMain(callback, -1, String.valueOf(e.getMessage()));
            return;
        }
        enqueue(call, callback);
    }

    private <T> void enqueue(final Call<CSResponse<T>> call, final CSApiCallback<T> callback) {
        LogU.d("CSApiClient request " + call.request().url());
        call.enqueue(new Callback<CSResponse<T>>() {
            @Override
            public void onResponse(Call<CSResponse<T>> c, Response<CSResponse<T>> response) {
                // Retrofit gives a null body for a non-2xx status, so a server error arrives as
                // onFail(-1, "http 500") rather than as an envelope.
                final CSResponse<T> body = response.body();
                LogU.d("CSApiClient answer " + c.request().url() + " http " + response.code() + " " + body);
                if (body == null) {
                    failOnMain(callback, -1, "http " + response.code());
                    return;
                }
                // Retrofit calls back on its request thread; posting to the main looper lets
                // callers touch views.
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Success depends only on the envelope's code, not the HTTP status, and
                        // getData() may still be null on success.
                        if (body.isSuccess()) {
                            callback.onSuccess(body.getData());
                        } else {
                            callback.onFail(body.getCode(), body.getMsg());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<CSResponse<T>> c, Throwable t) {
                LogU.e("CSApiClient failed " + c.request().url() + " : " + t);
                // Connection errors, timeouts and answers Gson cannot convert all end here and
                // share code -1.
                failOnMain(callback, -1, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Used both by enqueue and by the public methods' catch blocks, so every failure reaches the
     * caller asynchronously on the main thread.
     */
    private <T> void failOnMain(final CSApiCallback<T> callback, final int code, final String msg) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, msg);
            }
        });
    }
}
