package com.velvibex.social.line;

public class ConstantLine {
    public static final String LOG_TAG = "social_line";

    /// share image to line, start failed image file path invalid
    public static final int CODE_IMAGE_FILE_PATH_INVALID = -1;

    /// share image to line, start failed image not found
    public static final int CODE_IMAGE_FILE_NOT_FOUND = -2;

    /// share image to line, start failed unknown exception
    public static final int CODE_UNKNOWN_EXCEPTION = -3;
}
