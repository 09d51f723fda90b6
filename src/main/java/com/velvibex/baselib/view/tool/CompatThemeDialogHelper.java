package com.velvibex.baselib.view.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvibex.baselib.utils.ActivityU;

/**
 * Builds a system alert dialog in the device's own light alert theme, whatever theme the host
 * activity (e.g. a full-screen game) has. Setters chain; {@link #show()} shows it.
 */
public class CompatThemeDialogHelper {

    private final Context context;
    private final AlertDialog.Builder builder;

    public CompatThemeDialogHelper(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    public CompatThemeDialogHelper setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CompatThemeDialogHelper setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CompatThemeDialogHelper setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public CompatThemeDialogHelper setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public CompatThemeDialogHelper setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Shows the dialog.
     *
     * @return the dialog shown, or null when the activity is finishing or destroyed (nothing shown)
     */
    public AlertDialog show() {
        if (context instanceof Activity && !ActivityU.isActivityValid((Activity) context)) {
            return null;
        }
        return builder.show();
    }
}
