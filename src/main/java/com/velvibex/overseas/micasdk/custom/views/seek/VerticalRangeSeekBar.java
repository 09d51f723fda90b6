package com.velvibex.overseas.micasdk.custom.views.seek;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RangeSeekBar laid out vertically: the minimum at the top, the maximum at the bottom, so the
 * thumb follows content scrolled downwards.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {

    public VerticalRangeSeekBar(Context context) {
        super(context);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isVertical() {
        return true;
    }
}
