// Stand-in for com.facebook.share.model.SharePhotoContent (Facebook Android SDK, facebook-share); a small
// stand-in: the photos to share, in order.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = Collections.unmodifiableList(new ArrayList<>(photos));
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
