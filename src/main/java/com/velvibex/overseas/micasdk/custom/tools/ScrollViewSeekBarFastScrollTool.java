package com.velvibex.overseas.micasdk.custom.tools;

import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;

/**
 * Keeps an AgreementScrollView, its VerticalRangeSeekBar and a fast-scroll grip in step. The seek
 * bar's value is the scroll position as a share of the scrollable range.
 */
public class ScrollViewSeekBarFastScrollTool {

    private ScrollViewSeekBarFastScrollTool() {
    }

    /**
     * Content scrolled: moves the seek bar to the scroll position (percent of the scrollable
     * range). The bar reports this change with isFromUser = false.
     */
    public static void scrollSeekBar(AgreementScrollView scrollView, VerticalRangeSeekBar seekBar) {
        if (scrollView == null || seekBar == null) {
            return;
        }
        int range = scrollView.getScrollRange();
        float percent = range <= 0 ? 0f : Math.min(1f, Math.max(0f, scrollView.getScrollY() / (float) range));
        seekBar.setProgress(seekBar.getMinValue() + percent * (seekBar.getMaxValue() - seekBar.getMinValue()));
    }

    /**
     * Seek bar moved: scrolls the content to the same percent, but only for the user's own drags
     * (changes made by scrollSeekBar come back here with isFromUser = false and are ignored).
     */
    public static void seekBarToScrollScrollView(AgreementScrollView scrollView, VerticalRangeSeekBar seekBar,
                                                 float leftValue, boolean isFromUser) {
        if (!isFromUser || scrollView == null || seekBar == null) {
            return;
        }
        float span = seekBar.getMaxValue() - seekBar.getMinValue();
        if (span <= 0) {
            return;
        }
        float percent = Math.min(1f, Math.max(0f, (leftValue - seekBar.getMinValue()) / span));
        int range = scrollView.getScrollRange();
        scrollView.scrollTo(scrollView.getScrollX(), Math.round(percent * range));
    }

    /**
     * Fast-scroll grip dragged by offsetY px: scrolls the content by the offset scaled like a
     * scrollbar thumb (scrollable range / visible height, at least 1:1), then moves the seek bar.
     */
    public static void fastToScrollSeekAndScrollView(int offsetY, AgreementScrollView scrollView,
                                                     VerticalRangeSeekBar seekBar) {
        if (scrollView == null || offsetY == 0) {
            return;
        }
        int range = scrollView.getScrollRange();
        if (range <= 0) {
            return;
        }
        int viewport = scrollView.getViewportHeight();
        float factor = viewport > 0 ? Math.max(1f, range / (float) viewport) : 1f;
        int target = scrollView.getScrollY() + Math.round(offsetY * factor);
        target = Math.max(0, Math.min(range, target));
        scrollView.scrollTo(scrollView.getScrollX(), target);
        scrollSeekBar(scrollView, seekBar);
    }
}
