/*
 * Draws and drives a two-thumb range picker over a horizontal strip. Tick indices map to x
 * positions through tickX and back through tickAt, and both thumbs sit outside the selected span.
 * On a press, the touch handler picks the nearer thumb. moveThumb then clamps that thumb's new
 * index, stores it, redraws and reports both indices to the listener. leftIndex never exceeds
 * rightIndex, and both stay within 0..tickCount-1.
 */
package com.lormelio.videorangeslider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Slider with a left and a right thumb that choose a range of tick indices, drawn over a strip of
 * video frames: a line above and below the range, a mask over what lies outside it, and the two
 * thumbs. By default the indices run 0..10000 (tickCount 10001) with the thumbs at the two ends.
 * Attributes are read through RangeSliderStyleable.
 */
public class RangeSlider extends View {

    /**
     * Called only from moveThumb, once for each touch step that actually changes an index, with
     * the updated indices.
     */
    public interface OnRangeChangeListener {
        void onRangeChange(RangeSlider rangeSlider, int leftIndex, int rightIndex);
    }

    /**
     * Values for dragged: the thumb the current gesture moves, or NONE between gestures.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private final Paint linePaint = new Paint();
    private final Paint maskPaint = new Paint();
    private Drawable leftThumb;
    private Drawable rightThumb;
    private int thumbWidth;
    private float lineHeight;
    private int tickCount;
    private int leftIndex;
    private int rightIndex;
    private boolean drawRightThumb = true;
    private int dragged = NONE;
    private OnRangeChangeListener rangeChangeListener;

    public RangeSlider(Context context) {
        this(context, null);
    }

    public RangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, RangeSliderStyleable.RangeSlider, defStyleAttr, 0);
        // At least two ticks, so the divisor tickCount - 1 in tickX and tickAt is never zero.
        tickCount = Math.max(2, a.getInteger(RangeSliderStyleable.RangeSlider_tickCount, 10001));
        leftIndex = a.getInteger(RangeSliderStyleable.RangeSlider_leftThumbIndex, 0);
        rightIndex = a.getInteger(RangeSliderStyleable.RangeSlider_rightThumbIndex, tickCount - 1);
        // Clamps so that 0 <= left <= right <= tickCount-1. With tickCount 100, left 120 and right
        // 150, both become 99.
        leftIndex = Math.max(0, Math.min(leftIndex, tickCount - 1));
        rightIndex = Math.max(leftIndex, Math.min(rightIndex, tickCount - 1));
        thumbWidth = a.getDimensionPixelSize(RangeSliderStyleable.RangeSlider_thumbWidth, (int) (8 * density));
        lineHeight = a.getDimension(RangeSliderStyleable.RangeSlider_lineHeight, 2 * density);
        linePaint.setColor(a.getColor(RangeSliderStyleable.RangeSlider_lineColor, Color.WHITE));
        maskPaint.setColor(a.getColor(RangeSliderStyleable.RangeSlider_maskColor, 0xA0000000));
        leftThumb = a.getDrawable(RangeSliderStyleable.RangeSlider_leftThumbDrawable);
        rightThumb = a.getDrawable(RangeSliderStyleable.RangeSlider_rightThumbDrawable);
        a.recycle();
    }

    public void setRangeChangeListener(OnRangeChangeListener listener) {
        rangeChangeListener = listener;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    /**
     * Without the right thumb the slider is a single position pin: only the left thumb is drawn
     * and dragged.
     */
    public void setDrawRightThumb(boolean draw) {
        drawRightThumb = draw;
        invalidate();
    }

    /** x of the range edge at a tick: the left thumb ends there, the right thumb starts there. */
    private float tickX(int index) {
        // The usable span is the width minus one thumb on each side. Example: width 1016,
        // thumbWidth 8, tickCount 10001 and index 5000 give 8 + 1000 * 5000 / 10000 = 508.
        return thumbWidth + (getWidth() - 2f * thumbWidth) * index / (tickCount - 1);
    }

    private int tickAt(float x) {
        float usable = getWidth() - 2f * thumbWidth;
        // Before layout, or when the two thumbs fill the width, every x maps to tick 0.
        if (usable <= 0)
            return 0;
        // Rounds to the nearest tick and may return a value below 0 or past tickCount-1, which
        // moveThumb clamps. With the tickX example, x 508 gives 5000.
        return Math.round((x - thumbWidth) * (tickCount - 1) / usable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        float left = tickX(leftIndex);
        float right = tickX(rightIndex);

        // The mask covers everything left of the left thumb. The right mask and the top and bottom
        // lines are drawn only while the right thumb is shown.
        canvas.drawRect(0, 0, left - thumbWidth, h, maskPaint);
        drawThumb(canvas, leftThumb, left - thumbWidth, left);
        if (drawRightThumb) {
            canvas.drawRect(right + thumbWidth, 0, getWidth(), h, maskPaint);
            canvas.drawRect(left, 0, right, lineHeight, linePaint);
            canvas.drawRect(left, h - lineHeight, right, h, linePaint);
            drawThumb(canvas, rightThumb, right, right + thumbWidth);
        }
    }

    private void drawThumb(Canvas canvas, Drawable thumb, float from, float to) {
        if (thumb == null) {
            // Without a drawable, the thumb is a solid bar in the line colour.
            canvas.drawRect(from, 0, to, getHeight(), linePaint);
        } else {
            thumb.setBounds((int) from, 0, (int) to, getHeight());
            thumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider returns false and consumes no touch.
        if (!isEnabled())
            return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the thumb nearer to the touch is the one dragged
                float toLeft = Math.abs(x - (tickX(leftIndex) - thumbWidth / 2f));
                float toRight = Math.abs(x - (tickX(rightIndex) + thumbWidth / 2f));
                // A tie goes to the left thumb, and with the right thumb hidden the left one is
                // always taken.
                dragged = (drawRightThumb && toRight < toLeft) ? RIGHT : LEFT;
                ViewParent parent = getParent();
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                // The pressed thumb jumps to the touch point right away.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(x);
                dragged = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends without a final move.
                dragged = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the dragged thumb's centre to x, keeping left <= right, and tells the listener. */
    private void moveThumb(float x) {
        int left = leftIndex;
        int right = rightIndex;
        // The touch x is treated as a thumb centre. Half a thumb to the right of the left thumb's
        // centre is its inner edge, which is tickX of its index. The left index is then capped at
        // the current right index.
        if (dragged == LEFT)
            left = Math.max(0, Math.min(tickAt(x + thumbWidth / 2f), rightIndex));
        else if (dragged == RIGHT)
            right = Math.max(leftIndex, Math.min(tickAt(x - thumbWidth / 2f), tickCount - 1));
        // Unchanged indices skip the redraw and the listener call; this includes every call while
        // no thumb is dragged.
        if (left == leftIndex && right == rightIndex)
            return;
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (rangeChangeListener != null)
            rangeChangeListener.onRangeChange(this, leftIndex, rightIndex);
    }
}
