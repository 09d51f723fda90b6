package com.velvibex.overseas.micasdk.custom.tools;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Short touch feedback animations for tappable texts.
 */
public class TouchFeedbackAnimationTool {

    /** one way (shrink or grow back) */
    private static final long SCALE_HALF_DURATION_MS = 100L;
    private static final float SCALE_TO = 0.9f;

    private TouchFeedbackAnimationTool() {
    }

    public interface AnimListener {
        void onAnimEnd(Animation animation);
    }

    /**
     * Shrinks the view to 90% and back around its centre (about 200 ms), then calls
     * listener.onAnimEnd once. A view that is never drawn (detached, hidden) does not run its
     * animation, so the end is also signalled by a timer after the animation's length.
     */
    public static void startTextScaleAnim(View view, AnimListener listener) {
        if (view == null) {
            return;
        }
        final ScaleAnimation anim = new ScaleAnimation(
                1f, SCALE_TO, 1f, SCALE_TO,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(SCALE_HALF_DURATION_MS);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);

        final boolean[] ended = {false};
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable endOnce = new Runnable() {
            @Override
            public void run() {
                if (ended[0]) {
                    return;
                }
                ended[0] = true;
                handler.removeCallbacks(this);
                if (listener != null) {
                    listener.onAnimEnd(anim);
                }
            }
        };
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                endOnce.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
        // fallback for an animation that never gets drawn; a little after its natural end
        handler.postDelayed(endOnce, SCALE_HALF_DURATION_MS * 2 + 50L);
    }
}
