// Stand-in for Glide's RequestOptions: the placeholder and error drawables and center-crop.
package com.bumptech.glide.request;

public class RequestOptions {

    public int placeholderId;
    public int errorId;
    public boolean centerCrop;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }
}
