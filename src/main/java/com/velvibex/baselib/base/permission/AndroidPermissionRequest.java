package com.velvibex.baselib.base.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.AndroidU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Runtime permission flow on an activity. Permissions already granted count as granted; the rest
 * are asked with activity.requestPermissions. The host activity must forward
 * onRequestPermissionsResult and onActivityResult here.
 * <ul>
 * <li>optional request: all granted -> onTotalSuccess, else onPartFailed(granted, denied);</li>
 * <li>necessary request: all granted -> onTotalSuccess; else a dialog explains that the game needs
 * them and offers the app's settings page. Back from the settings page the permissions are checked
 * again -> onTotalSuccess or onPartFailed; "Cancel" in the dialog -> onPartFailed.</li>
 * </ul>
 * Each request reports exactly once (unless clearDialog drops an open dialog).
 */
public class AndroidPermissionRequest {

    public static final int REQUEST_CODE_NECESSARY = 7101;
    public static final int REQUEST_CODE_OPTIONAL = 7102;
    public static final int REQUEST_CODE_SETTINGS = 7103;

    /** a request waiting for its answer */
    private static final class Pending {
        final String[] permissions;
        final OnPermissionResult callback;

        Pending(String[] permissions, OnPermissionResult callback) {
            this.permissions = permissions;
            this.callback = callback;
        }
    }

    private Pending pendingNecessary;
    private Pending pendingOptional;
    /** necessary permissions sent to the settings page */
    private Pending pendingSettings;
    private TwoBtnNoticeDialog settingsDialog;

    public AndroidPermissionRequest() {
    }

    /**
     * Asks for permissions the game cannot do without (a denial leads to the settings dialog).
     */
    public void requestNecessaryPermissionArr(Activity activity, String[] permissions, OnPermissionResult callback) {
        request(activity, permissions, callback, true);
    }

    /**
     * Asks for permissions the game can do without (a denial is reported at once).
     */
    public void requestOptionalPermissionArr(Activity activity, String[] permissions, OnPermissionResult callback) {
        request(activity, permissions, callback, false);
    }

    private void request(Activity activity, String[] permissions, OnPermissionResult callback, boolean isNecessary) {
        String[] wanted = distinct(permissions);
        if (activity == null) {
            reportPartFailed(callback, new String[0], wanted);
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String p : wanted) {
            if (isGranted(activity, p)) {
                granted.add(p);
            } else {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            reportTotalSuccess(callback);
            return;
        }
        if (!ActivityU.isActivityValid(activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // cannot ask (before 6.0 permissions are granted at install or never)
            reportPartFailed(callback, toArr(granted), toArr(missing));
            return;
        }
        Pending pending = new Pending(wanted, callback);
        int requestCode;
        if (isNecessary) {
            pendingNecessary = pending;
            requestCode = REQUEST_CODE_NECESSARY;
        } else {
            pendingOptional = pending;
            requestCode = REQUEST_CODE_OPTIONAL;
        }
        LogU.d("AndroidPermissionRequest ask %s, necessary = %s", missing, isNecessary);
        activity.requestPermissions(toArr(missing), requestCode);
    }

    /**
     * The activity's onRequestPermissionsResult, forwarded.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        final Pending pending;
        final boolean isNecessary;
        if (requestCode == REQUEST_CODE_NECESSARY && pendingNecessary != null) {
            pending = pendingNecessary;
            pendingNecessary = null;
            isNecessary = true;
        } else if (requestCode == REQUEST_CODE_OPTIONAL && pendingOptional != null) {
            pending = pendingOptional;
            pendingOptional = null;
            isNecessary = false;
        } else {
            return;
        }

        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : pending.permissions) {
            int answer = answerFor(p, permissions, grantResults);
            boolean ok = answer == PackageManager.PERMISSION_GRANTED
                    || (answer != PackageManager.PERMISSION_DENIED && activity != null && isGranted(activity, p));
            (ok ? granted : denied).add(p);
        }

        if (denied.isEmpty()) {
            reportTotalSuccess(pending.callback);
        } else if (!isNecessary) {
            reportPartFailed(pending.callback, toArr(granted), toArr(denied));
        } else if (!ActivityU.isActivityValid(activity)) {
            reportPartFailed(pending.callback, toArr(granted), toArr(denied));
        } else {
            showGoSettingsDialog(activity, pending, toArr(granted), toArr(denied));
        }
    }

    /**
     * The activity's onActivityResult, forwarded: back from the settings page, the necessary
     * permissions are checked again.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SETTINGS || pendingSettings == null) {
            return;
        }
        Pending pending = pendingSettings;
        pendingSettings = null;
        reportCurrentState(activity, pending);
    }

    /**
     * Closes the settings dialog if it is open (e.g. when the activity is destroyed).
     */
    public void clearDialog() {
        if (settingsDialog != null) {
            if (settingsDialog.isShowing()) {
                try {
                    settingsDialog.dismiss();
                } catch (Exception e) {
                    LogU.w("AndroidPermissionRequest dismiss error: " + e.getMessage());
                }
            }
            settingsDialog = null;
        }
    }

    private void showGoSettingsDialog(final Activity activity, final Pending pending,
                                      final String[] granted, final String[] denied) {
        clearDialog();
        StringBuilder names = new StringBuilder();
        for (String p : denied) {
            if (names.length() > 0) {
                names.append(", ");
            }
            int dot = p.lastIndexOf('.');
            names.append(dot >= 0 ? p.substring(dot + 1) : p);
        }
        settingsDialog = new TwoBtnNoticeDialog(activity, 0);
        settingsDialog.setContent(activity.getString(AndroidU.getResStringId(activity, "mts_permission_need_notice"), names));
        settingsDialog.setBtnText(activity.getString(AndroidU.getResStringId(activity, "mts_permission_settings_text")),
                activity.getString(AndroidU.getResStringId(activity, "mts_cancel_text")));
        settingsDialog.setCancelable(false);
        settingsDialog.show(new TwoBtnNoticeDialog.OnDialogClick() {
            @Override
            public void onLeftBtnClick() {
                settingsDialog = null;
                openAppSettings(activity, pending, granted, denied);
            }

            @Override
            public void onRightBtnClick() {
                settingsDialog = null;
                reportPartFailed(pending.callback, granted, denied);
            }
        });
    }

    private void openAppSettings(Activity activity, Pending pending, String[] granted, String[] denied) {
        if (!ActivityU.isActivityValid(activity)) {
            reportPartFailed(pending.callback, granted, denied);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        pendingSettings = pending;
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
        } catch (ActivityNotFoundException e) {
            LogU.e("AndroidPermissionRequest no settings page: %s", e.getMessage());
            pendingSettings = null;
            reportPartFailed(pending.callback, granted, denied);
        }
    }

    private void reportCurrentState(Context context, Pending pending) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : pending.permissions) {
            (context != null && isGranted(context, p) ? granted : denied).add(p);
        }
        if (denied.isEmpty()) {
            reportTotalSuccess(pending.callback);
        } else {
            reportPartFailed(pending.callback, toArr(granted), toArr(denied));
        }
    }

    /** the answer for p in the result arrays, or Integer.MIN_VALUE when the result lacks it */
    private static int answerFor(String p, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return Integer.MIN_VALUE;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (p.equals(permissions[i])) {
                return grantResults[i];
            }
        }
        return Integer.MIN_VALUE;
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String[] distinct(String[] permissions) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        if (permissions != null) {
            for (String p : permissions) {
                if (p != null && !p.isEmpty()) {
                    set.add(p);
                }
            }
        }
        return set.toArray(new String[0]);
    }

    private static String[] toArr(List<String> list) {
        return list.toArray(new String[0]);
    }

    private static void reportTotalSuccess(OnPermissionResult callback) {
        if (callback != null) {
            callback.onTotalSuccess();
        }
    }

    private static void reportPartFailed(OnPermissionResult callback, String[] granted, String[] denied) {
        if (callback != null) {
            callback.onPartFailed(granted, denied);
        }
    }

    /**
     * Result of one request.
     */
    public interface OnPermissionResult {
        /** every requested permission is granted */
        void onTotalSuccess();

        /**
         * @param successArr the granted ones (may be empty)
         * @param failedArr  the denied ones (not empty)
         */
        void onPartFailed(String[] successArr, String[] failedArr);
    }
}
