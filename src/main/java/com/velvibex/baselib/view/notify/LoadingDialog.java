package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvibex.baselib.utils.LogU;

/**
 * Waiting dialog: a spinning progress bar while a request runs. Not cancelable unless the caller
 * says so. With the count-down timer on (the default) it never blocks for ever: after
 * {@link #COUNT_DOWN_MILLIS} the spinner gives way to the notice text given at construction
 * (e.g. "check your network") and the dialog closes itself {@link #NOTICE_MILLIS} later.
 * With it off the dialog stays until dismissed.
 */
public class LoadingDialog extends Dialog {

    public static final long COUNT_DOWN_MILLIS = 15_000L;
    public static final long NOTICE_MILLIS = 3_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView tvNotice;
    private boolean needCountDownTimer = true;

    private final Runnable onTimeOut = new Runnable() {
        @Override
        public void run() {
            if (!isShowing()) {
                return;
            }
            LogU.d("LoadingDialog timed out after %s ms", COUNT_DOWN_MILLIS);
            progressBar.setVisibility(View.GONE);
            tvNotice.setVisibility(tvNotice.length() > 0 ? View.VISIBLE : View.GONE);
            handler.postDelayed(closeAfterNotice, NOTICE_MILLIS);
        }
    };

    private final Runnable closeAfterNotice = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                try {
                    dismiss();
                } catch (Exception e) {
                    LogU.w("LoadingDialog dismiss error: " + e.getMessage());
                }
            }
        }
    };

    /**
     * @param timeOutNotice text shown when the count-down runs out
     */
    public LoadingDialog(Context context, String timeOutNotice) {
        this(context, 0, timeOutNotice);
    }

    /**
     * @param themeResId    dialog theme (0 = the context's default dialog theme)
     * @param timeOutNotice text shown when the count-down runs out
     */
    public LoadingDialog(Context context, int themeResId, String timeOutNotice) {
        super(context, themeResId);
        NotifyViews.prepareWindow(this);
        Context ctx = getContext();

        LinearLayout panel = new LinearLayout(ctx);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(android.view.Gravity.CENTER);
        int pad = NotifyViews.dp(ctx, 20);
        panel.setPadding(pad, pad, pad, pad);
        panel.setBackground(NotifyViews.roundRect(ctx, NotifyViews.COLOR_TOAST_PANEL, 10));
        panel.setMinimumWidth(NotifyViews.dp(ctx, 96));
        panel.setMinimumHeight(NotifyViews.dp(ctx, 96));

        progressBar = new ProgressBar(ctx);
        progressBar.setIndeterminate(true);
        panel.addView(progressBar, new LinearLayout.LayoutParams(
                NotifyViews.dp(ctx, 48), NotifyViews.dp(ctx, 48)));

        tvNotice = NotifyViews.newText(ctx, NotifyViews.COLOR_BUTTON_TEXT, 14);
        tvNotice.setMaxWidth(NotifyViews.dp(ctx, 260));
        tvNotice.setText(timeOutNotice == null ? "" : timeOutNotice);
        tvNotice.setVisibility(View.GONE);
        panel.addView(tvNotice, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(panel);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * @param need true (default): close by itself after the time-out; false: stay until dismissed
     */
    public void setNeedCountDownTimer(boolean need) {
        needCountDownTimer = need;
        handler.removeCallbacks(onTimeOut);
        if (need && isShowing() && progressBar.getVisibility() == View.VISIBLE) {
            handler.postDelayed(onTimeOut, COUNT_DOWN_MILLIS);
        }
    }

    @Override
    public void show() {
        if (!NotifyViews.canShow(getContext())) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        tvNotice.setVisibility(View.GONE);
        handler.removeCallbacks(onTimeOut);
        handler.removeCallbacks(closeAfterNotice);
        super.show();
        if (needCountDownTimer) {
            handler.postDelayed(onTimeOut, COUNT_DOWN_MILLIS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(onTimeOut);
        handler.removeCallbacks(closeAfterNotice);
    }
}
