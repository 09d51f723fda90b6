/*
 * Builds a password-reset notice dialog entirely in code: a white panel with rounded corners holds
 * a bold title, a centred message and a fixed-size OK button, all sized in dp converted through
 * the screen density. The constructor lays everything out once and keeps only the message view.
 * show(String) fills that view with the address and shows the dialog only when it is not already
 * open, so calling it again on an open dialog just replaces the text.
 */
package com.velvibex.overseas.micasdk.custom.notify;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.overseas.micasdk.R;

/**
 * Tells the user that a password reset mail was sent to an address. The OK button (and the back
 * key) cancel the dialog, so the caller's OnCancelListener decides what happens next.
 */
public class RestPwEmailNoticeDialog extends Dialog {

    /**
     * Kept as a field because show(String) rewrites its text on every call; the title and button
     * are not touched after construction.
     */
    private final TextView tvContent;

    public RestPwEmailNoticeDialog(Context context) {
        super(context, R.style.CommonTransHalfDialog);
        setCancelable(true);
        // A tap outside does not close the notice; only the button and the back key (allowed by
        // setCancelable above) end it.
        setCanceledOnTouchOutside(false);

        // Every size below is dp times this factor, truncated to int; at density 2.0 the 20 dp
        // padding is 40 px and the minimum width is 560 px.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, (int) (16 * density));
        root.setMinimumWidth((int) (280 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(R.string.mts_reset_psw_email_notice_title);
        tvTitle.setTextColor(0xFF222222);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setGravity(Gravity.CENTER);
        root.addView(tvTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvContent = new TextView(context);
        tvContent.setTextColor(0xFF333333);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.topMargin = (int) (12 * density);
        root.addView(tvContent, contentLp);

        Button btnOk = new Button(context);
        btnOk.setText(R.string.mts_ok_text);
        btnOk.setTextColor(Color.WHITE);
        btnOk.setAllCaps(false);
        btnOk.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_selector);
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                (int) (140 * density), (int) (40 * density));
        btnLp.topMargin = (int) (18 * density);
        root.addView(btnOk, btnLp);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel (not dismiss) so the caller's OnCancelListener runs
                cancel();
            }
        });

        setContentView(root);
    }

    /**
     * Shows the notice for the given address.
     *
     * @return this, for setOnCancelListener
     */
    public RestPwEmailNoticeDialog show(String email) {
        // A null address is passed as an empty string, so the message never shows the word null in
        // its place.
        tvContent.setText(getContext().getString(R.string.mts_reset_psw_email_sent_notice,
                email == null ? "" : email));
        // The guard keeps a second call from showing the dialog again; the text above is updated
        // either way.
        if (!isShowing()) {
            show();
        }
        return this;
    }
}
