// Stand-in for com.facebook.share.widget.ShareDialog (Facebook Android SDK, facebook-share); a small
// stand-in, not Meta's code. Photos can be shared only through the Facebook app: canShow(SharePhotoContent)
// is true only when the SDK is initialized and com.facebook.katana is installed on the device
// (PackageManager; a host installs it with Robolectric's ShadowPackageManager). show starts the Facebook
// app's share: startActivityForResult(Intent ACTION_SEND, package com.facebook.katana, type image/*, the
// photos' Bitmaps as a parcelable list extra EXTRA_PHOTOS, request code REQUEST_CODE).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {

    public static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    public static final String EXTRA_PHOTOS = "stub.facebook.share.PHOTOS";
    /** CallbackManagerImpl.RequestCodeOffset.Share */
    public static final int REQUEST_CODE = 0xface + 2;
    private static final String TAG = "ShareDialog";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }
        this.activity = activity;
        FacebookSdk.sdkInitializedOrThrow(activity);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (contentType == null || !SharePhotoContent.class.isAssignableFrom(contentType)) {
            return false;
        }
        if (!FacebookSdk.isInitialized()) {
            return false;
        }
        return isFacebookAppInstalled(FacebookSdk.getApplicationContext());
    }

    public void show(ShareContent content) {
        if (!(content instanceof SharePhotoContent) || !isFacebookAppInstalled(activity)) {
            Log.e(TAG, "Unable to show the provided content: the Facebook app is not installed");
            return;
        }
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
            if (photo.getBitmap() != null) {
                bitmaps.add(photo.getBitmap());
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_APP_PACKAGE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        activity.startActivityForResult(intent, REQUEST_CODE);
        Log.i(TAG, "Facebook share started with " + bitmaps.size() + " photo(s)");
    }

    private static boolean isFacebookAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
