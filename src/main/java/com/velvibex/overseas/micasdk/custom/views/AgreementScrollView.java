package com.velvibex.overseas.micasdk.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView for agreement / notice content that reports every scroll position change to an
 * OnCustomScrollChangeListener (used to keep a side seek bar in step with the content).
 */
public class AgreementScrollView extends ScrollView {

    /**
     * Same shape as View.OnScrollChangeListener#onScrollChange.
     */
    public interface OnCustomScrollChangeListener {
        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnCustomScrollChangeListener onCustomScrollChangeListener;

    public AgreementScrollView(Context context) {
        super(context);
    }

    public AgreementScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgreementScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCustomScrollChangeListener(OnCustomScrollChangeListener listener) {
        this.onCustomScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onCustomScrollChangeListener != null) {
            onCustomScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    /**
     * Largest vertical scroll offset: content height minus the visible height (0 when the content
     * fits).
     */
    public int getScrollRange() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        int viewport = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, child.getHeight() - viewport);
    }

    /**
     * Visible content height (the view's height without its vertical padding).
     */
    public int getViewportHeight() {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
    }
}
