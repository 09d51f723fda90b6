// Stand-in for the Facebook SDK's SharePhotoContent: the photos to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Only the Bitmaps are kept, while the SDK class returns SharePhoto objects through getPhotos.
 */
public final class SharePhotoContent {

    private final ArrayList<Bitmap> bitmaps;

    private SharePhotoContent(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public ArrayList<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public static final class Builder {
        private final ArrayList<Bitmap> bitmaps = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            bitmaps.add(photo.bitmap);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(bitmaps);
        }
    }
}
