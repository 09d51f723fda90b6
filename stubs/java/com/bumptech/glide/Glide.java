// Stand-in for com.bumptech.glide.Glide (Glide AAR); a small stand-in, not Glide's code. with(context)
// .load(url).apply(options).into(imageView): the placeholder at once, then the URL fetched on a background
// thread (HttpURLConnection), decoded with BitmapFactory and shown on the main looper; the error drawable
// when that fails. No caches, no transformations beyond centerCrop (the view's CENTER_CROP scale type).
package com.bumptech.glide;

import android.content.Context;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
