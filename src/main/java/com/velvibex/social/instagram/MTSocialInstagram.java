/*
 * Sends one image file to the Instagram app with an ACTION_SEND intent. The file is exposed
 * through InstagramFileProvider as a content URI rather than a raw path. The work runs on the
 * activity's UI thread. The path is checked for null or empty and then for existence, and each
 * failure reports its own code and stops. Success is reported once the chooser activity has been
 * started, not when the user completes the share.
 */
package com.velvibex.social.instagram;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class MTSocialInstagram {
    /**
     * share image to instagram callback
     */
    public interface OnInstagramCallback{
        /**
         * share image to instagram start succeed callback
         */
        void onStartShareSuccess();
        /**
         * share image to instagram start failed callback
         *
         * @param errorCode errorCode
         */
        void onStartShareFailed(int errorCode);
    }

    /**
     * share image to instagram
     *
     * @param imgPath img file path
     * @param mainActivity main activity
     * @param onInstagramCallback callback
     */
    public static void shareImageToInstagram(final String imgPath, final Activity mainActivity, final OnInstagramCallback onInstagramCallback) {
        Log.i(ConstantIG.LOG_TAG, "shareImageToInstagram");
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(ConstantIG.LOG_TAG, "shareImageToInstagram run on main");

                try{
                    if(imgPath == null || imgPath.isEmpty()){
                        Log.e(ConstantIG.LOG_TAG, "shareImageToInstagram_imgPath_invalid");
                        if(onInstagramCallback != null){
                            onInstagramCallback.onStartShareFailed(ConstantIG.CODE_IMAGE_FILE_PATH_INVALID);
                        }
                        return;
                    }

                    File f = new File(imgPath);
                    // Only existence is checked here. Unlike the Facebook routine, a non-image
                    // file passes and is handed to the share intent.
                    if(!f.exists()){
                        Log.e(ConstantIG.LOG_TAG, "shareImageToInstagram_image_file_not_found");
                        if(onInstagramCallback != null){
                            onInstagramCallback.onStartShareFailed(ConstantIG.CODE_IMAGE_FILE_NOT_FOUND);
                        }
                        return;
                    }

                    Log.i(ConstantIG.LOG_TAG, "create share intent");
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");

                    Log.i(ConstantIG.LOG_TAG, "create URI");
                    Uri.fromFile(f);

                    // share through a FileProvider content URI
                    Log.i(ConstantIG.LOG_TAG, "version >= 24(7.0)");
                    // getUriForFile needs the authority to match a provider declared for this app,
                    // here the package name plus ".ins.fileprovider". The file must also lie under
                    // one of that provider's configured paths, or the call throws and the catch
                    // reports -3.
                    share.putExtra(Intent.EXTRA_STREAM,InstagramFileProvider.getUriForFile(
                            mainActivity,
                            mainActivity.getPackageName() + ".ins.fileprovider", f));

                    // Restricting the intent to one package limits the chooser to that app's share
                    // targets.
                    share.setPackage("com.instagram.android");
                    mainActivity.startActivity(Intent.createChooser(share, "Share to"));
                    if(onInstagramCallback != null){
                        onInstagramCallback.onStartShareSuccess();
                    }
                    Log.i(ConstantIG.LOG_TAG, "shareImageToInstagram_success");
                }
                catch (Exception ex){
                    // Every exception, including from getUriForFile or startActivity, maps to the
                    // single code -3.
                    Log.e(ConstantIG.LOG_TAG, "unknown_exception, e = " + ex);
                    if(onInstagramCallback != null){
                        onInstagramCallback.onStartShareFailed(ConstantIG.CODE_UNKNOWN_EXCEPTION);
                    }
                }
            }
        });
    }
}
