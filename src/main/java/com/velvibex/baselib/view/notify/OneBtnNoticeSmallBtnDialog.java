package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Notice with one small button (e.g. "Retry"). It has to be answered with the button: neither a
 * touch outside nor the back key closes it. The button closes it and then calls
 * {@link OnDialogClick#onBtnClick()}.
 */
public class OneBtnNoticeSmallBtnDialog extends Dialog {

    private final TextView tvContent;
    private final Button btn;
    private OnDialogClick onDialogClick;

    /**
     * @param themeResId dialog theme (0 = the context's default dialog theme)
     */
    public OneBtnNoticeSmallBtnDialog(Context context, int themeResId) {
        super(context, themeResId);
        NotifyViews.prepareWindow(this);
        Context ctx = getContext();

        tvContent = NotifyViews.newText(ctx, NotifyViews.COLOR_TEXT, 16);
        LinearLayout panel = NotifyViews.newNoticePanel(ctx, tvContent);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);

        btn = NotifyViews.newButton(ctx);
        btn.setTag("mts_dialog_btn");
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLp.topMargin = NotifyViews.dp(ctx, 18);
        panel.addView(btn, btnLp);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onDialogClick != null) {
                    onDialogClick.onBtnClick();
                }
            }
        });

        setContentView(panel);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setBtnText(String text) {
        btn.setText(text);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    /**
     * Shows the dialog; a click on the button goes to listener.
     */
    public void show(OnDialogClick listener) {
        onDialogClick = listener;
        if (!NotifyViews.canShow(getContext())) {
            return;
        }
        show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NotifyViews.fitWidth(this, 0.8f, 320);
    }

    public interface OnDialogClick {
        void onBtnClick();
    }
}
