/*
 * Holds one float value clamped to 0..100 and maps it to a pixel position along a main axis chosen
 * by isVertical(), so VerticalRangeSeekBar only needs to override that one method. changeProgress
 * is the single path for both setProgress and touch, and it notifies the listener only when the
 * clamped value actually changes. The thumb centre stays between trackStart() and trackEnd(),
 * which sit one thumb radius inside the padding so the thumb is never clipped. onDraw and
 * onTouchEvent both convert through these bounds, so the drawn positions and the touch positions
 * agree.
 */
package com.velvibex.overseas.micasdk.custom.views.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Single-thumb seek bar over the value range 0..100 (horizontal; VerticalRangeSeekBar lays it out
 * top to bottom). Draws a track, the filled part up to the thumb, and the thumb. Touch sets the
 * value and reports onStartTrackingTouch / onRangeChanged(isFromUser = true) /
 * onStopTrackingTouch; setProgress reports onRangeChanged(isFromUser = false).
 * The listener's leftValue is the thumb's value and rightValue the range's upper end.
 */
public class RangeSeekBar extends View {

    public static final float MIN_VALUE = 0f;
    public static final float MAX_VALUE = 100f;

    private static final int COLOR_TRACK = 0x66FFFFFF;
    private static final int COLOR_PROGRESS = 0xFFE53935;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    private static final int COLOR_THUMB_PRESSED = 0xFFE53935;
    private static final int COLOR_THUMB_BORDER = 0xFFE53935;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Converts dp to px; at density 3.0 the thumb radius set in the constructor is 24 px and the
     * track is 12 px thick.
     */
    protected final float density;
    /** thumb radius in px */
    protected final float thumbRadius;
    /** track thickness in px */
    protected final float trackWidth;

    /**
     * Starts at MIN_VALUE, so calling setProgress(0) on a new bar reports nothing.
     */
    private float progress = MIN_VALUE;
    private boolean isTracking = false;
    private OnRangeChangedListener onRangeChangedListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackWidth = 4 * density;

        trackPaint.setStyle(Paint.Style.STROKE);
        // Round caps stick out half the track width (2 dp) past each end, which stays inside the 8
        // dp inset that trackStart and trackEnd keep from the padding.
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(trackWidth);
        trackPaint.setColor(COLOR_TRACK);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(trackWidth);
        progressPaint.setColor(COLOR_PROGRESS);

        thumbPaint.setStyle(Paint.Style.FILL);

        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(Math.max(1f, 2 * density));
        thumbBorderPaint.setColor(COLOR_THUMB_BORDER);

        setClickable(true);
    }

    /**
     * false: left to right; VerticalRangeSeekBar answers true (top to bottom).
     */
    protected boolean isVertical() {
        // The geometry helpers, onMeasure, onDraw and onTouchEvent all consult this, so overriding
        // it turns the whole bar.
        return false;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.onRangeChangedListener = listener;
    }

    public float getMinValue() {
        return MIN_VALUE;
    }

    public float getMaxValue() {
        return MAX_VALUE;
    }

    /** true while a finger drags the thumb */
    public boolean isTracking() {
        return isTracking;
    }

    /**
     * Sets the value (clamped to 0..100) from code; the listener hears isFromUser = false.
     */
    public void setProgress(float value) {
        changeProgress(value, false);
    }

    private void changeProgress(float value, boolean isFromUser) {
        // Comparing after clamping drops repeats: dragging past the track end keeps yielding 100,
        // and only the first of those reaches the listener.
        float v = clamp(value);
        if (v == progress) {
            return;
        }
        progress = v;
        invalidate();
        if (onRangeChangedListener != null) {
            // rightValue is always MAX_VALUE, since the bar has one thumb.
            onRangeChangedListener.onRangeChanged(this, progress, MAX_VALUE, isFromUser);
        }
    }

    private static float clamp(float value) {
        // NaN is checked first because Math.max and Math.min would pass it through, and the stored
        // progress would become NaN.
        if (Float.isNaN(value)) {
            return MIN_VALUE;
        }
        return Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
    }

    // ---- geometry: the thumb centre runs from trackStart() to trackEnd() along the main axis ----

    private float trackStart() {
        // The start is inset by thumbRadius, so at the lowest value the thumb's edge just touches
        // the padding.
        return (isVertical() ? getPaddingTop() : getPaddingLeft()) + thumbRadius;
    }

    private float trackEnd() {
        return isVertical()
                ? getHeight() - getPaddingBottom() - thumbRadius
                : getWidth() - getPaddingRight() - thumbRadius;
    }

    /** centre of the cross axis */
    private float crossCenter() {
        return isVertical()
                ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
                : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * Maps 0..100 linearly onto start..end: with a width of 400 px, no padding and a 20 px thumb
     * radius, start is 20 and end is 380, and value 25 gives 20 + 0.25 * 360 = 110.
     */
    private float valueToPos(float value) {
        float start = trackStart();
        float end = trackEnd();
        // A view too small for the thumb pins every value to the start, which avoids a zero or
        // negative span.
        if (end <= start) {
            return start;
        }
        return start + (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE) * (end - start);
    }

    private float posToValue(float pos) {
        float start = trackStart();
        float end = trackEnd();
        if (end <= start) {
            return MIN_VALUE;
        }
        // The result can fall outside 0..100 for touches beyond the ends; with the numbers above,
        // pos 0 gives about -5.6, which changeProgress clamps to 0.
        return MIN_VALUE + (pos - start) / (end - start) * (MAX_VALUE - MIN_VALUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cross-axis thickness is the thumb diameter plus 2 dp, rounded up; at density 2.0
        // that is 32 + 4 = 36 px. The main axis asks for 160 dp.
        int thick = (int) Math.ceil(thumbRadius * 2 + 2 * density);
        int length = (int) (160 * density);
        int w, h;
        if (isVertical()) {
            w = thick + getPaddingLeft() + getPaddingRight();
            h = length + getPaddingTop() + getPaddingBottom();
        } else {
            w = length + getPaddingLeft() + getPaddingRight();
            h = thick + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = trackStart();
        float end = trackEnd();
        // Nothing is drawn when the padding leaves less room than one thumb diameter.
        if (end < start) {
            return;
        }
        float c = crossCenter();
        float pos = valueToPos(progress);
        if (isVertical()) {
            canvas.drawLine(c, start, c, end, trackPaint);
            // The filled part always runs from the start end (the top in the vertical layout, the
            // left otherwise) up to the thumb.
            canvas.drawLine(c, start, c, pos, progressPaint);
            thumbPaint.setColor(isTracking ? COLOR_THUMB_PRESSED : COLOR_THUMB);
            // The radius shrinks by half the border stroke so the border's outer edge lands on
            // thumbRadius: at density 2.0 the radius is 16 - 2 = 14 px and the border covers 12 to
            // 16 px.
            canvas.drawCircle(c, pos, thumbRadius - thumbBorderPaint.getStrokeWidth() / 2, thumbPaint);
            canvas.drawCircle(c, pos, thumbRadius - thumbBorderPaint.getStrokeWidth() / 2, thumbBorderPaint);
        } else {
            canvas.drawLine(start, c, end, c, trackPaint);
            canvas.drawLine(start, c, pos, c, progressPaint);
            thumbPaint.setColor(isTracking ? COLOR_THUMB_PRESSED : COLOR_THUMB);
            canvas.drawCircle(pos, c, thumbRadius - thumbBorderPaint.getStrokeWidth() / 2, thumbPaint);
            canvas.drawCircle(pos, c, thumbRadius - thumbBorderPaint.getStrokeWidth() / 2, thumbBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // This is the view-local coordinate along the main axis, and the same value serves every
        // action below.
        float pos = isVertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isTracking = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (onRangeChangedListener != null) {
                    // The start is reported before the first value change, and a down anywhere on
                    // the bar moves the thumb straight to the finger.
                    onRangeChangedListener.onStartTrackingTouch(this, true);
                }
                changeProgress(posToValue(pos), true);
                // Redraws even when the value did not change, so the thumb takes its pressed
                // colour.
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isTracking) {
                    return false;
                }
                changeProgress(posToValue(pos), true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!isTracking) {
                    return false;
                }
                // Only ACTION_UP applies the final finger position; on ACTION_CANCEL the value
                // stays where the last move left it.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    changeProgress(posToValue(pos), true);
                }
                // Cleared before onStopTrackingTouch, so the listener already sees isTracking() as
                // false.
                isTracking = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStopTrackingTouch(this, true);
                }
                return true;
            }
            default:
                // Other actions, such as a second finger going down, get the default View
                // handling.
                return super.onTouchEvent(event);
        }
    }
}
