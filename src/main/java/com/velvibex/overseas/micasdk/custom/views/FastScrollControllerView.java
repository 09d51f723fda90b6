/*
 * Draws a pill-shaped drag grip and turns finger drags on it into whole-pixel offsets. onMeasure
 * asks for 24 x 40 dp plus padding, and onDraw fills the padded area with a rounded body whose
 * colour follows isDragging. onTouchEvent drives that flag: ACTION_DOWN starts a drag and records
 * the finger's screen position, each ACTION_MOVE reports the whole-pixel change since the last
 * report, and ACTION_UP or ACTION_CANCEL ends it. Raw screen coordinates are used, so the offsets
 * do not depend on where the view sits in its parent.
 */
package com.velvibex.overseas.micasdk.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A small grip the user drags. While a finger drags it, every move is reported as the pixel offset
 * since the previous report: vertical through OnMoveCallback.offsetY, horizontal through offsetX.
 * The grip itself stays in place; the host decides what the offsets move.
 */
public class FastScrollControllerView extends View {

    public interface OnMoveCallback {
        void offsetY(int offsetY);

        void offsetX(int offsetX);
    }

    private static final int COLOR_NORMAL = 0x99FFFFFF;
    private static final int COLOR_PRESSED = 0xFFE53935;
    private static final int COLOR_GRIP = 0xFF444444;

    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bodyRect = new RectF();
    private final float density;

    private OnMoveCallback onMoveCallback;
    /**
     * Set only by ACTION_DOWN on this view; moves and ups that arrive without it are not consumed.
     */
    private boolean isDragging = false;
    // last reported raw position; kept as float so sub-pixel moves add up
    private float lastRawX;
    private float lastRawY;

    public FastScrollControllerView(Context context) {
        this(context, null);
    }

    public FastScrollControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        bodyPaint.setStyle(Paint.Style.FILL);
        gripPaint.setStyle(Paint.Style.STROKE);
        gripPaint.setColor(COLOR_GRIP);
        // The grip lines are 2 dp wide but never under 1 px, e.g. exactly 1 px at density 0.5.
        gripPaint.setStrokeWidth(Math.max(1f, 2 * density));
        setClickable(true);
    }

    public void setOnMoveCallback(OnMoveCallback onMoveCallback) {
        this.onMoveCallback = onMoveCallback;
    }

    public boolean isDragging() {
        return isDragging;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is only the preferred size; resolveSize lets an exact or at-most size from the
        // parent take precedence.
        int w = (int) (24 * density) + getPaddingLeft() + getPaddingRight();
        int h = (int) (40 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bodyRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // When the padding is larger than the view, the body is empty and nothing is drawn.
        if (bodyRect.width() <= 0 || bodyRect.height() <= 0) {
            return;
        }
        bodyPaint.setColor(isDragging ? COLOR_PRESSED : COLOR_NORMAL);
        // The corner radius is half the shorter side, which gives round ends; a 24 x 40 dp body
        // gets a 12 dp radius.
        float r = Math.min(bodyRect.width(), bodyRect.height()) / 2f;
        canvas.drawRoundRect(bodyRect, r, r, bodyPaint);
        // three grip lines across the middle
        float cx = bodyRect.centerX();
        float cy = bodyRect.centerY();
        // Each line spans half the body width, centred, and the three lines sit one 4 dp gap apart
        // around the centre.
        float half = bodyRect.width() * 0.25f;
        float gap = 4 * density;
        for (int i = -1; i <= 1; i++) {
            canvas.drawLine(cx - half, cy + i * gap, cx + half, cy + i * gap, gripPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled grip returns false, which leaves the event for the parent to handle.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isDragging = true;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                ViewParent parent = getParent();
                if (parent != null) {
                    // keep a scrolling parent from taking over the drag
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isDragging) {
                    return false;
                }
                // Casting truncates toward zero: with lastRawY at 100.0 and a raw Y of 103.7, dy
                // is 3 and lastRawY becomes 103.0, so the remaining 0.7 counts toward the next
                // move.
                int dx = (int) (event.getRawX() - lastRawX);
                int dy = (int) (event.getRawY() - lastRawY);
                // only the reported whole pixels are consumed; the rest carries over
                lastRawX += dx;
                lastRawY += dy;
                if (onMoveCallback != null) {
                    // Zero offsets are not reported, and within one move the vertical offset goes
                    // out before the horizontal one.
                    if (dy != 0) {
                        onMoveCallback.offsetY(dy);
                    }
                    if (dx != 0) {
                        onMoveCallback.offsetX(dx);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = isDragging;
                isDragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                // An up or cancel that had no preceding down on this view is not consumed.
                return wasDragging;
            }
            default:
                // Other actions, such as a second finger going down, get the default View
                // handling.
                return super.onTouchEvent(event);
        }
    }
}
