package com.velvibex.social.instagram;

/**
 * Codes passed to onStartShareFailed. They have the same values as the matching ConstantFB codes.
 */
public class ConstantIG {
    public static final String LOG_TAG = "social_ig";

    /// share image to ig, start failed image file path invalid
    public static final int CODE_IMAGE_FILE_PATH_INVALID = -1;

    /// share image to ig, start failed image not found
    public static final int CODE_IMAGE_FILE_NOT_FOUND = -2;

    /// share image to ig, start failed unknown exception
    public static final int CODE_UNKNOWN_EXCEPTION = -3;
}
