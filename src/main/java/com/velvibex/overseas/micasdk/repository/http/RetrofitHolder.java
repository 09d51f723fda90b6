package com.velvibex.overseas.micasdk.repository.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one Retrofit service built for a base URL that is read from the SDK init params.
 * The service is rebuilt by reset() (the clients' reInit) and whenever the base URL in the params
 * differs from the one it was built for. Requests run on the io scheduler; results and errors are
 * delivered on the main thread. A base URL Retrofit refuses (empty, no trailing '/', no scheme)
 * makes the request fail through onError instead of throwing at the caller.
 */
final class RetrofitHolder<S> {

    private static class SingleHolder {
        static final OkHttpClient INSTANCE = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    okhttp3.Request request = chain.request();
                    LogU.d("http --> " + request.method() + " " + request.url());
                    okhttp3.Response response = chain.proceed(request);
                    LogU.d("http <-- " + response.code() + " " + request.url());
                    return response;
                })
                .build();
    }

    /**
     * Gson of the answers: an envelope with "data": null (e.g. a refusal) reads as data == null
     * instead of failing the request (Gson cannot read a JSON null into a JsonArray/JsonObject).
     */
    static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != Response.class) {
                return null;
            }
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> tree = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement json = tree.read(in);
                    if (json != null && json.isJsonObject()) {
                        JsonObject envelope = json.getAsJsonObject();
                        if (envelope.has("data") && envelope.get("data").isJsonNull()) {
                            envelope.remove("data");
                        }
                    }
                    return delegate.fromJsonTree(json);
                }
            };
        }
    }).create();

    private final Class<S> serviceClass;
    private final Supplier<String> baseUrlSupplier;
    private String builtBaseUrl;
    private S service;

    static {
        // A request that fails after its observer was disposed (page closed) has nobody to tell;
        // without a handler RxJava would rethrow it on the io thread and crash the app.
        if (RxJavaPlugins.getErrorHandler() == null) {
            RxJavaPlugins.setErrorHandler(e -> LogU.e("http undeliverable error: " + e));
        }
    }

    RetrofitHolder(Class<S> serviceClass, Supplier<String> baseUrlSupplier) {
        this.serviceClass = serviceClass;
        this.baseUrlSupplier = baseUrlSupplier;
    }

    /**
     * Drops the current service and builds a new one from the current base URL (if it is usable).
     */
    synchronized void reset() {
        service = null;
        builtBaseUrl = null;
        try {
            get();
        } catch (RuntimeException e) {
            LogU.e("http client reInit failed, base url = " + baseUrlSupplier.get() + " : " + e.getMessage());
        }
    }

    synchronized S get() {
        String baseUrl = baseUrlSupplier.get();
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalArgumentException("base url is empty");
        }
        if (service == null || !baseUrl.equals(builtBaseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(SingleHolder.INSTANCE)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
            service = retrofit.create(serviceClass);
            builtBaseUrl = baseUrl;
        }
        return service;
    }

    /**
     * Makes the request with the current service; results are observed on the main thread.
     */
    <T> Observable<T> call(Function<S, Observable<T>> request) {
        Observable<T> observable;
        try {
            observable = request.apply(get());
        } catch (RuntimeException e) {
            observable = Observable.error(e);
        }
        return observable.observeOn(MainThreadScheduler.get());
    }
}
