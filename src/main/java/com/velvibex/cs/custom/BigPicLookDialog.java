/*
 * Shows one picture over the full screen on black: show(url) has Glide load the url into the image
 * view, with a placeholder while loading and an error drawable on failure, and then shows the
 * dialog.
 */
package com.velvibex.cs.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.R;

/**
 * Full-screen look at one chat picture; a tap anywhere closes it.
 */
public class BigPicLookDialog extends Dialog {

    /**
     * Kept as passed in because a dialog built with a theme hands out a theme wrapper from
     * getContext(), which would fail the Activity check in show.
     */
    private final Context ownerContext;
    private final ImageView iv_mts_cs_big_pic;

    public BigPicLookDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ownerContext = context;
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        iv_mts_cs_big_pic = new ImageView(context);
        iv_mts_cs_big_pic.setId(R.id.iv_mts_cs_big_pic);
        iv_mts_cs_big_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_mts_cs_big_pic.setContentDescription(context.getString(R.string.mts_cs_big_pic_desc));
        root.addView(iv_mts_cs_big_pic, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        root.setOnClickListener(close);
        // Both views close it, so a tap on the picture or on the black margin around it dismisses
        // the dialog.
        iv_mts_cs_big_pic.setOnClickListener(close);
        setContentView(root);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Loads the picture at url full screen and shows the dialog.
     */
    public void show(String url) {
        // Only an Activity context is checked; when it is finishing nothing is loaded or shown.
        if (ownerContext instanceof Activity && ((Activity) ownerContext).isFinishing()) {
            LogU.e("BigPicLookDialog: activity is finishing");
            return;
        }
        LogU.d("BigPicLookDialog show " + url);
        // Loading starts before the dialog shows, so the placeholder appears first and the picture
        // may arrive after the dialog is visible.
        Glide.with(ownerContext).load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.mts_cs_bg_pic_placeholder)
                        .error(R.drawable.mts_cs_bg_pic_error))
                .into(iv_mts_cs_big_pic);
        show();
    }
}
