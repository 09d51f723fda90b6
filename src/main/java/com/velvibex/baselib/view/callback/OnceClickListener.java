package com.velvibex.baselib.view.callback;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores repeated clicks: a click is passed on to {@link #onOnceClick(View)}
 * only when at least {@link #MIN_CLICK_INTERVAL_MS} passed since the last one this listener
 * accepted (so a double tap does not submit twice).
 */
public abstract class OnceClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL_MS = 500L;

    private long lastAcceptedMs = -1L;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastAcceptedMs >= 0 && now - lastAcceptedMs < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastAcceptedMs = now;
        onOnceClick(v);
    }

    public abstract void onOnceClick(View v);
}
