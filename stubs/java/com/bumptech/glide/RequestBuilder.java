// Stand-in for com.bumptech.glide.RequestBuilder (Glide AAR); a small stand-in, not Glide's code (see
// Glide). A newer into() on the same ImageView wins over an older load still running.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestBuilder<TranscodeType> {

    private static final String TAG = "Glide";
    private static final int TIMEOUT_MS = 2500;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "glide-stub-source");
            t.setDaemon(true);
            return t;
        }
    });
    /** The latest request per view; an older one that finishes later is dropped. */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<>();

    private final String url;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, String url) {
        this.url = url;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        options = requestOptions;
        return this;
    }

    public void into(final ImageView view) {
        final int placeholder = options.getPlaceholderId();
        final int error = options.getErrorId();
        if (options.isCenterCrop()) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        } else {
            view.setImageDrawable(null);
        }
        final Object request = new Object();
        synchronized (LATEST) {
            LATEST.put(view, request);
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LATEST) {
                            if (LATEST.get(view) != request) {
                                return;
                            }
                            LATEST.remove(view);
                        }
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else if (error != 0) {
                            view.setImageResource(error);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        if (url == null || url.isEmpty()) {
            Log.w(TAG, "Load failed: empty url");
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                Log.w(TAG, "Load failed for " + url + ": HTTP " + code);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            byte[] bytes = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                Log.w(TAG, "Load failed for " + url + ": not an image");
            }
            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "Load failed for " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
