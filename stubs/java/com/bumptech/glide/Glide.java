// Stand-in for Glide: with(context).load(url).apply(options).into(imageView) shows the placeholder at once,
// then fetches the URL on a background thread and shows the picture, or the error drawable when the fetch or
// the decoding fails.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.net.URL;

public final class Glide {

    private String url;
    private RequestOptions options = new RequestOptions();

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        if (options.centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        view.setImageResource(options.placeholderId);
        // No cache and no cancelling: each call fetches again, and an earlier, slower fetch into
        // the same view can overwrite a later one, which Glide prevents by cancelling the earlier
        // request.
        Thread loader = new Thread(() -> {
            Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                bitmap = null;
            }
            Bitmap shown = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (shown != null) {
                    view.setImageBitmap(shown);
                } else {
                    view.setImageResource(options.errorId);
                }
            });
        });
        loader.setDaemon(true);
        loader.start();
    }
}
