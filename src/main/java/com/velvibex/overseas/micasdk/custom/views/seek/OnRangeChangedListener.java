package com.velvibex.overseas.micasdk.custom.views.seek;

/**
 * Reports value changes and touch tracking of a RangeSeekBar.
 */
public interface OnRangeChangedListener {

    /**
     * @param view       the seek bar
     * @param leftValue  the thumb's value
     * @param rightValue the upper end of the bar's range
     * @param isFromUser true when a touch changed it, false for setProgress
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
