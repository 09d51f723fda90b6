// Stand-in for the Facebook SDK's ShareDialog: photos are shared only through the Facebook app
// (com.facebook.katana): canShow is true when it is installed, and show hands it the photos (ACTION_SEND,
// type image/*, the Bitmaps as the parcelable list extra "photos").
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private static final String FACEBOOK_APP = "com.facebook.katana";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        Context context = FacebookSdk.getApplicationContext();
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(SharePhotoContent content) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP).setType("image/*")
                .putParcelableArrayListExtra("photos", content.getBitmaps()));
    }
}
