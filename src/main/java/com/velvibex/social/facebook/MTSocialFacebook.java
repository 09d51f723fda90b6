/*
 * Shares one image file to Facebook through the Facebook SDK share dialog. It reports through a
 * caller-supplied callback whether the dialog could be started. The work is posted to the
 * activity's UI thread, so the callback runs there after the method has returned. Checks run in a
 * fixed order: SDK initialised, non-empty path, then an existing and decodable file. The first
 * failing check reports its code and stops. Any exception inside the runnable becomes the
 * unknown-exception code, and a null callback silently drops every result.
 */
package com.velvibex.social.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

public class MTSocialFacebook {


    /**
     * share image to facebook callback
     */
    public interface OnFacebookCallback {
        /**
         * share image to facebook start succeed callback
         */
        void onStartShareSuccess();

        /**
         * share image to facebook start failed callback
         *
         * @param errorCode errorCode
         */
        void onStartShareFailed(int errorCode);
    }

    /**
     * share image to facebook
     *
     * @param imgPath           img file path
     * @param mainActivity      main activity
     * @param onFacebookCallback callback
     */
    public static void shareImageToFacebook(final String imgPath, final Activity mainActivity, final OnFacebookCallback onFacebookCallback) {
        Log.i(ConstantFB.LOG_TAG, "shareImageToFacebook");
        // The share dialog is UI, so all the work runs on the UI thread. A null activity throws
        // here, before any callback can fire.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(ConstantFB.LOG_TAG, "shareImageToFacebook run on main");
                try {
                    if (!FacebookSdk.isInitialized()) {
                        Log.e(ConstantFB.LOG_TAG, "facebook_sdk_not_initialized");
                        if (onFacebookCallback != null) {
                            onFacebookCallback.onStartShareFailed(ConstantFB.CODE_FACEBOOK_SDK_NOT_INITIALIZED);
                        }
                        return;
                    }

                    // A null or empty path fails with code -1 before any file access.
                    if (imgPath == null || imgPath.isEmpty()) {
                        Log.e(ConstantFB.LOG_TAG, "shareImageToFacebook_imgPath_invalid");
                        if (onFacebookCallback != null) {
                            onFacebookCallback.onStartShareFailed(ConstantFB.CODE_IMAGE_FILE_PATH_INVALID);
                        }
                        return;
                    }

                    File f = new File(imgPath);
                    // Decoding the whole file both checks that it is an image and supplies the
                    // bitmap the share photo carries. A missing or non-image file decodes to null
                    // and is reported as not found (-2).
                    Bitmap imageInfoBmp = BitmapFactory.decodeFile(imgPath);
                    if (!f.exists() || imageInfoBmp == null) {
                        Log.e(ConstantFB.LOG_TAG, "shareImageToFacebook_image_file_not_found");
                        if (onFacebookCallback != null) {
                            onFacebookCallback.onStartShareFailed(ConstantFB.CODE_IMAGE_FILE_NOT_FOUND);
                        }
                        return;
                    }

                    try {
                        // try to open fb app
                        Log.i(ConstantFB.LOG_TAG, "try to open fb");
                        // When the package is not installed the launch intent is null, and
                        // startActivity can then throw. The catch only logs this, so the share
                        // continues either way.
                        mainActivity.startActivity(mainActivity.getPackageManager().getLaunchIntentForPackage("com.facebook.katana"));
                    } catch (Exception ex) {
                        // fb app not found
                        Log.w(ConstantFB.LOG_TAG, "open fb app ex");
                    }

                    Log.i(ConstantFB.LOG_TAG, "create sharePhoto");
                    SharePhoto sharePhoto = new SharePhoto.Builder()
                            .setBitmap(imageInfoBmp)
                            .build();

                    Log.i(ConstantFB.LOG_TAG, "create fb-s-p-c");
                    SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                            .addPhoto(sharePhoto)
                            .build();

                    Log.i(ConstantFB.LOG_TAG, "create fb-s-d");
                    ShareDialog shareDialog = new ShareDialog(mainActivity);
                    // If the dialog cannot present photo content, the callback gets -8102 and no
                    // dialog appears.
                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        Log.i(ConstantFB.LOG_TAG, "show fb-s-d");
                        shareDialog.show(sharePhotoContent);
                        Log.i(ConstantFB.LOG_TAG, "showed fb");
                        // Success here means show returned without an exception, not that the user
                        // posted anything.
                        if (onFacebookCallback != null) {
                            onFacebookCallback.onStartShareSuccess();
                        }
                    } else {
                        Log.e(ConstantFB.LOG_TAG, "cannot_show_share_dialog, check Facebook app is installed, or your fb params are correct, or package name is correct, or sign is correct ");
                        if (onFacebookCallback != null) {
                            onFacebookCallback.onStartShareFailed(ConstantFB.CODE_CANNOT_SHOW_SHARE_DIALOG);
                        }
                    }
                } catch (Exception ex) {
                    // Covers exceptions from the SDK calls, decoding and content building, so none
                    // leaves the runnable. The specific exception goes only to the log.
                    Log.e(ConstantFB.LOG_TAG, "shareImageToFacebook_exception = " + ex);
                    if (onFacebookCallback != null) {
                        onFacebookCallback.onStartShareFailed(ConstantFB.CODE_UNKNOWN_EXCEPTION);
                    }
                }
            }
        });
    }
}
