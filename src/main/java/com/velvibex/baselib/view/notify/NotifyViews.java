/*
 * Supplies the sizes, drawables, text views, buttons and show check that the code-built dialogs
 * share, so they look alike. The shown dialogs call prepareWindow first in their constructors,
 * build their panel from newNoticePanel, newText and newButton, all sized through dp, size their
 * window with fitWidth from onStart, and ask canShow before showing.
 */
package com.velvibex.baselib.view.notify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;

/**
 * Shared look and checks of the base library's dialogs, whose views are built in code.
 */
final class NotifyViews {

    static final int COLOR_PANEL = Color.WHITE;
    static final int COLOR_TEXT = 0xFF333333;
    static final int COLOR_BUTTON = 0xFFE53935;
    static final int COLOR_BUTTON_TEXT = Color.WHITE;
    static final int COLOR_TOAST_PANEL = 0xCC000000;

    private NotifyViews() {
    }

    static int dp(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static GradientDrawable roundRect(Context context, int color, float radiusDp) {
        // Each call makes a new drawable, so panels and buttons never share one; the radius is
        // given in dp and converted here.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, radiusDp));
        return drawable;
    }

    /** no title bar, transparent window: the content draws its own panel */
    static void prepareWindow(Dialog dialog) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why callers run this ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the panel's rounded corners show instead of the
            // theme's window background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** window width: the given fraction of the screen, at most maxDp */
    static void fitWidth(Dialog dialog, float fraction, float maxDp) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        Context context = dialog.getContext();
        int screen = context.getResources().getDisplayMetrics().widthPixels;
        // E.g. a 1080 px screen at density 3 with 0.8 and 320 dp: min(864, 960) = 864 px; a 2560
        // px screen at density 2: min(2048, 640) = 640 px.
        int width = Math.min((int) (screen * fraction), dp(context, maxDp));
        // A non-positive width falls back to wrapping the content; the height always wraps.
        window.setLayout(width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /** A notice dialog's white rounded panel, holding its content text first. */
    static LinearLayout newNoticePanel(Context context, TextView content) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 20);
        panel.setPadding(pad, pad, pad, dp(context, 16));
        panel.setBackground(roundRect(context, COLOR_PANEL, 10));
        // The content goes in first, so views callers add later, such as buttons, sit below it.
        panel.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    static TextView newText(Context context, int color, float sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    static Button newButton(Context context) {
        Button button = new Button(context);
        // Keeps labels as given instead of letting the theme upper-case them.
        button.setAllCaps(false);
        button.setTextColor(COLOR_BUTTON_TEXT);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setBackground(roundRect(context, COLOR_BUTTON, 6));
        button.setMinHeight(dp(context, 40));
        button.setPadding(dp(context, 20), 0, dp(context, 20), 0);
        return button;
    }

    /** false when the dialog's activity is finishing or destroyed (showing would fail) */
    static boolean canShow(Context context) {
        Activity activity = findActivity(context);
        // A context with no activity in its wrapper chain, such as the application context, is
        // allowed.
        return activity == null || ActivityU.isActivityValid(activity);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            // Checked before unwrapping because an Activity is itself a ContextWrapper; the loop
            // ends at the first context that is not a wrapper.
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
