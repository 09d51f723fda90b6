/*
 * Sends one image file to the LINE app with an ACTION_SEND intent. The file is exposed through
 * LineFileProvider as a content URI. The work runs on the activity's UI thread and checks the path
 * for null or empty, then for existence. Each failure reports its own code and stops. Success is
 * reported once the chooser activity has been started.
 */
package com.velvibex.social.line;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class MTSocialLine {

    /**
     * share image to line callback
     */
    public interface OnLineCallback{
        /**
         * share image to line start succeed callback
         */
        void onStartShareSuccess();
        /**
         * share image to line start failed callback
         *
         * @param errorCode errorCode
         */
        void onStartShareFailed(int errorCode);
    }

    /**
     * share image to line
     *
     * @param imgPath img file path
     * @param mainActivity main activity
     * @param onLineCallback callback
     */
    public static void shareImageToLine(final String imgPath, final Activity mainActivity, final OnLineCallback onLineCallback) {
        Log.i(ConstantLine.LOG_TAG, "shareImageToLine");
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(ConstantLine.LOG_TAG, "shareImageToLine run on main");

                try{
                    if(imgPath == null || imgPath.isEmpty()){
                        Log.e(ConstantLine.LOG_TAG, "shareImageToLine_imgPath_invalid");
                        if(onLineCallback != null){
                            onLineCallback.onStartShareFailed(ConstantLine.CODE_IMAGE_FILE_PATH_INVALID);
                        }
                        return;
                    }

                    File f = new File(imgPath);
                    // Existence is the only file check, so a non-image file still goes into the
                    // intent.
                    if(!f.exists()){
                        Log.e(ConstantLine.LOG_TAG, "shareImageToLine_image_file_not_found");
                        if(onLineCallback != null){
                            onLineCallback.onStartShareFailed(ConstantLine.CODE_IMAGE_FILE_NOT_FOUND);
                        }
                        return;
                    }

                    Log.i(ConstantLine.LOG_TAG, "create share intent");
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");

                    Log.i(ConstantLine.LOG_TAG, "create URI");
                    Uri.fromFile(f);

                    // share through a FileProvider content URI
                    Log.i(ConstantLine.LOG_TAG, "version >= 24(7.0)");
                    // The authority is the package name plus ".line.fileprovider" and must match a
                    // provider declared for this app. If it does not, or the file lies outside
                    // that provider's configured paths, getUriForFile throws and the result is -3.
                    share.putExtra(Intent.EXTRA_STREAM, LineFileProvider.getUriForFile(
                            mainActivity,
                            mainActivity.getPackageName() + ".line.fileprovider", f));

                    // Limits the chooser to share targets inside the LINE package.
                    share.setPackage("jp.naver.line.android");
                    mainActivity.startActivity(Intent.createChooser(share, "Share to"));
                    if(onLineCallback != null){
                        onLineCallback.onStartShareSuccess();
                    }
                    Log.i(ConstantLine.LOG_TAG, "shareImageToLine_success");
                }
                catch (Exception ex){
                    // Any exception from building the URI or starting the chooser ends here as -3.
                    Log.e(ConstantLine.LOG_TAG, "unknown_exception, e = " + ex);
                    if(onLineCallback != null){
                        onLineCallback.onStartShareFailed(ConstantLine.CODE_UNKNOWN_EXCEPTION);
                    }
                }
            }
        });
    }
}
