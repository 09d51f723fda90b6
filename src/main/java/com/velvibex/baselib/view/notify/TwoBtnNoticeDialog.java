/*
 * Shows a text over two equal-width buttons and reports which was pressed. The constructor builds
 * the panel from NotifyViews and wires both buttons; setContent and setBtnText fill it;
 * show(listener) stores the listener and shows only when canShow allows; onStart sizes the window.
 * Both buttons read the one listener field at click time, so the last show(listener) decides who
 * hears them.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Notice with two buttons side by side. Each button closes the dialog and then calls
 * {@link OnDialogClick#onLeftBtnClick()} / {@link OnDialogClick#onRightBtnClick()}. A touch
 * outside does not close it; the back key does (as a cancel, no button callback).
 */
public class TwoBtnNoticeDialog extends Dialog {

    private final TextView tvContent;
    private final Button btnLeft;
    private final Button btnRight;
    private OnDialogClick onDialogClick;

    /**
     * @param themeResId dialog theme (0 = the context's default dialog theme)
     */
    public TwoBtnNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Must come before setContentView below, since it requests the no-title window feature.
        NotifyViews.prepareWindow(this);
        Context ctx = getContext();

        tvContent = NotifyViews.newText(ctx, NotifyViews.COLOR_TEXT, 16);
        LinearLayout panel = NotifyViews.newNoticePanel(ctx, tvContent);

        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowLp.topMargin = NotifyViews.dp(ctx, 18);
        panel.addView(row, rowLp);

        btnLeft = NotifyViews.newButton(ctx);
        btnLeft.setTag("mts_dialog_btn_left");
        btnRight = NotifyViews.newButton(ctx);
        btnRight.setTag("mts_dialog_btn_right");
        // Width 0 with weight 1 on both buttons splits the row evenly; the two 8 dp margins leave
        // a 16 dp gap between them.
        LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        leftLp.rightMargin = NotifyViews.dp(ctx, 8);
        LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        rightLp.leftMargin = NotifyViews.dp(ctx, 8);
        row.addView(btnLeft, leftLp);
        row.addView(btnRight, rightLp);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close is requested before the listener runs; with no listener the button
                // only closes the dialog.
                dismiss();
                if (onDialogClick != null) {
                    onDialogClick.onLeftBtnClick();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onDialogClick != null) {
                    onDialogClick.onRightBtnClick();
                }
            }
        });

        setContentView(panel);
        // Back key cancels without any button callback, while the next line keeps a touch outside
        // from closing it.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setBtnText(String leftText, String rightText) {
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
    }

    /**
     * Shows the dialog; button clicks go to listener.
     */
    public void show(OnDialogClick listener) {
        // Stored before the check, so the listener is kept even when the activity is finishing and
        // nothing shows.
        onDialogClick = listener;
        if (!NotifyViews.canShow(getContext())) {
            return;
        }
        show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so the window is 85% of the screen width capped at 360 dp every time
        // it is shown.
        NotifyViews.fitWidth(this, 0.85f, 360);
    }

    public interface OnDialogClick {
        void onLeftBtnClick();

        void onRightBtnClick();
    }
}
