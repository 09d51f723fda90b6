package com.velvibex.social.facebook;

/**
 * Codes passed to onStartShareFailed. The values -1 to -3 are shared with ConstantIG and
 * ConstantLine, so a code alone does not tell which module failed. The -81xx codes occur only
 * here.
 */
public class ConstantFB {
    public static final String LOG_TAG = "social_fb";

    /// share image to fb, start failed param image file path invalid
    public static final int CODE_IMAGE_FILE_PATH_INVALID = -1;
    /// share image to fb, start failed param image file not found
    public static final int CODE_IMAGE_FILE_NOT_FOUND = -2;
    /// share image to fb, start failed unknown exception
    public static final int CODE_UNKNOWN_EXCEPTION = -3;
    /// share image to fb, start failed facebook sdk not initialized
    public static final int CODE_FACEBOOK_SDK_NOT_INITIALIZED = -8101;
    /// share image to fb, start failed cannot show share dialog
    public static final int CODE_CANNOT_SHOW_SHARE_DIALOG = -8102;
}
