/*
 * Bridges three image-share routines to a Unity C# script. Each public method passes an image path
 * and activity to a platform share routine. It then turns that routine's start-success or
 * start-failure callback into a Unity message. Failure codes become readable text only for the
 * log. The message sent to Unity carries just "1" or "-1", always to the same object and method.
 * The callbacks report whether the share screen could be started, not whether the user finished
 * sharing.
 */
package com.velvibex.sdk.oversea.share;

import android.app.Activity;
import android.util.Log;

import com.velvibex.social.facebook.MTSocialFacebook;
import com.velvibex.social.instagram.MTSocialInstagram;
import com.velvibex.social.line.MTSocialLine;
import com.unity3d.player.UnityPlayer;

public class MTOverseaShareHelper {

    // call C# method name
    private static final String C_SHARP_CLASS_NAME = "MTOverseaShareListener";
    /**
     * UnitySendMessage uses the first value as the target object name and this one as the method
     * name, so both must match a scene object and a method on a script attached to it.
     */
    private static final String C_SHARP_CALLBACK_METHOD_NAME = "OnOverseaShareDone";

    // log tag
    private static final String LOG_TAG = "mt-oversea-social-sdk-helper";

    /**
     * Returns at once. The share runs later on the UI thread, and its outcome reaches Unity
     * through onSuccess or onFailed.
     */
    public static void shareImgToFB(final Activity mainActivity, final String imgPath) {
        MTSocialFacebook.shareImageToFacebook(imgPath, mainActivity, new MTSocialFacebook.OnFacebookCallback() {
            @Override
            public void onStartShareSuccess() {
                Log.i(LOG_TAG, "shareImageToFacebook_onShareSuccess");
                onSuccess();
            }

            @Override
            public void onStartShareFailed(int errorCode) {
                // The meaning stays empty when the code matches none of the listed constants. The
                // raw code is still logged and the failure is still sent.
                String errorMean = "";
                if(errorCode == com.velvibex.social.facebook.ConstantFB.CODE_FACEBOOK_SDK_NOT_INITIALIZED){
                    errorMean = "Facebook SDK not initialized";
                }
                else if(errorCode == com.velvibex.social.facebook.ConstantFB.CODE_IMAGE_FILE_PATH_INVALID){
                    errorMean = "Image file path invalid";
                }
                else if(errorCode == com.velvibex.social.facebook.ConstantFB.CODE_IMAGE_FILE_NOT_FOUND){
                    errorMean = "Image file not found";
                }
                else if(errorCode == com.velvibex.social.facebook.ConstantFB.CODE_CANNOT_SHOW_SHARE_DIALOG){
                    errorMean = "Cannot show share dialog, check Facebook app is installed, or your fb params are correct, or package name is correct, or sign is correct";
                }
                else if(errorCode == com.velvibex.social.facebook.ConstantFB.CODE_UNKNOWN_EXCEPTION){
                    errorMean = "Facebook unknown exception, seem as some Facebook s inner error";
                }
                // The detailed reason exists only in this log line. Unity receives the same "-1"
                // for every code.
                Log.i(LOG_TAG, "shareImageToFacebook_onShareFailed, errorCode = " + errorCode + "; errorMean = " + errorMean);
                onFailed();
            }
        });
    }

    /**
     * Same flow as the Facebook variant, but the Instagram routine reports only path, existence
     * and exception failures.
     */
    public static void shareImgToIG(final Activity mainActivity, final String imgPath) {
        MTSocialInstagram.shareImageToInstagram(imgPath, mainActivity, new MTSocialInstagram.OnInstagramCallback() {
            @Override
            public void onStartShareSuccess() {
                Log.i(LOG_TAG, "shareImageToInstagram_onStartShareSuccess");
                onSuccess();
            }

            @Override
            public void onStartShareFailed(int errorCode) {
                String errorMean = "";
                if(errorCode == com.velvibex.social.instagram.ConstantIG.CODE_IMAGE_FILE_PATH_INVALID){
                    errorMean = "Image file path invalid";
                }
                else if(errorCode == com.velvibex.social.instagram.ConstantIG.CODE_IMAGE_FILE_NOT_FOUND){
                    errorMean = "Image file not found";
                }
                else if(errorCode == com.velvibex.social.instagram.ConstantIG.CODE_UNKNOWN_EXCEPTION){
                    errorMean = "unknown exception";
                }
                Log.i(LOG_TAG, "shareImageToInstagram_onStartShareFailed, errorCode = " + errorCode + "; errorMean = " + errorMean);
                onFailed();
            }
        });
    }

    /**
     * Mirrors the Instagram flow for the LINE routine, with the same three failure codes.
     */
    public static void shareImgToLine(final Activity mainActivity, final String imgPath) {
        MTSocialLine.shareImageToLine(imgPath, mainActivity, new MTSocialLine.OnLineCallback() {
            @Override
            public void onStartShareSuccess() {
                Log.i(LOG_TAG, "shareImageToLine_onStartShareSuccess");
                onSuccess();
            }

            @Override
            public void onStartShareFailed(int errorCode) {
                String errorMean = "";
                if(errorCode == com.velvibex.social.line.ConstantLine.CODE_IMAGE_FILE_PATH_INVALID){
                    errorMean = "Image file path invalid";
                }
                else if(errorCode == com.velvibex.social.line.ConstantLine.CODE_IMAGE_FILE_NOT_FOUND){
                    errorMean = "Image file not found";
                }
                else if(errorCode == com.velvibex.social.line.ConstantLine.CODE_UNKNOWN_EXCEPTION){
                    errorMean = "unknown exception";
                }
                Log.i(LOG_TAG, "shareImageToLine_onStartShareFailed, errorCode = " + errorCode + "; errorMean = " + errorMean);
                onFailed();
            }
        });
    }

    /**
     * Unity delivers "1" as a string, so the C# method must parse it itself.
     */
    private static void onSuccess() {
        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, C_SHARP_CALLBACK_METHOD_NAME, "1");
    }

    /**
     * Every platform and error code collapses to this one value.
     */
    private static void onFailed() {
        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, C_SHARP_CALLBACK_METHOD_NAME, "-1");
    }
}
