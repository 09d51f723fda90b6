package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Short message, toast-like: shows a text and closes itself after the duration
 * ({@link #DEFAULT_DURATION_MILLIS} unless set; 0 or less = stays). Closing by time, back key or a
 * touch outside is a cancel, so an OnCancelListener hears each of them.
 */
public class MsgDialog extends Dialog {

    public static final long DEFAULT_DURATION_MILLIS = 2_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView tvMsg;
    private long durationMillis = DEFAULT_DURATION_MILLIS;

    private final Runnable autoCancel = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                cancel();
            }
        }
    };

    public MsgDialog(Context context) {
        this(context, 0);
    }

    /**
     * @param themeResId dialog theme (0 = the context's default dialog theme)
     */
    public MsgDialog(Context context, int themeResId) {
        super(context, themeResId);
        NotifyViews.prepareWindow(this);
        Context ctx = getContext();

        FrameLayout panel = new FrameLayout(ctx);
        int padH = NotifyViews.dp(ctx, 20);
        int padV = NotifyViews.dp(ctx, 14);
        panel.setPadding(padH, padV, padH, padV);
        panel.setBackground(NotifyViews.roundRect(ctx, NotifyViews.COLOR_TOAST_PANEL, 10));

        tvMsg = NotifyViews.newText(ctx, NotifyViews.COLOR_BUTTON_TEXT, 15);
        tvMsg.setMaxWidth(NotifyViews.dp(ctx, 280));
        panel.addView(tvMsg, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        setContentView(panel);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * @param durationMillis how long a shown message stays before it cancels itself (0 or less:
     *                       until the player closes it)
     */
    public MsgDialog setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
        return this;
    }

    /**
     * Shows msg (replacing the text if already showing; the duration starts again).
     */
    public MsgDialog show(String msg) {
        tvMsg.setText(msg == null ? "" : msg);
        show();
        return this;
    }

    @Override
    public void show() {
        if (!NotifyViews.canShow(getContext())) {
            return;
        }
        handler.removeCallbacks(autoCancel);
        super.show();
        if (durationMillis > 0) {
            handler.postDelayed(autoCancel, durationMillis);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(autoCancel);
    }
}
