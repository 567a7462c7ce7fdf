/*
 * Lets the user pick a sub-range of [absoluteMin, absoluteMax] by dragging two thumbs along a
 * horizontal line. Both selections are kept as fractions from 0 to 1 of the full range. toValue
 * and toNormalized convert between those fractions and T, and toScreen and toNormalizedFromScreen
 * convert between them and pixel x. onTouchEvent picks a thumb on ACTION_DOWN, moves it on each
 * later event and redraws. It reports rounded values to the listener on release, or on every move
 * too when notifyWhileDragging is set. Setting a value from code clamps it and redraws but does
 * not call the listener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;

/**
 * A bar with two thumbs selecting a range of whole values between a minimum and a maximum.
 *
 * @param <T> the number type of the values
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Told when the selected range changes
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * @param isFinished false while a thumb is dragged, true when it was let go
         */
        void onRangeChanged(T minValue, T maxValue, boolean isFinished);
    }

    /**
     * Which thumb is being dragged; pressedThumb is null between gestures.
     */
    private enum Thumb { MIN, MAX }

    private final T absoluteMin;
    private final T absoluteMax;
    /**
     * The bounds are stored as doubles once, so conversions do not unbox T on every call.
     */
    private final double absMin;
    private final double absMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds 12 dp as pixels. A pressed thumb is drawn at this radius and the other at 0.8 of it,
     * and the line is inset by it at each end so a thumb at 0 or 1 stays inside the view.
     */
    private final float thumbRadius;
    private final float lineHeight;

    /**
     * The selected range as fractions of the full range; every writer keeps 0 <= normalizedMin <=
     * normalizedMax <= 1.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        this.absMin = absoluteMin.doubleValue();
        this.absMax = absoluteMax.doubleValue();
        this.thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        this.lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getAbsoluteMinValue() {
        return absoluteMin;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMax;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // The value is capped at normalizedMax first so the min thumb cannot pass the max one,
        // then clamped into [0, 1]. For example, on 0..10 with max at 0.6, a value of 8 gives 0.8,
        // capped to 0.6.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(toNormalized(value), normalizedMax)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(toNormalized(value), normalizedMin)));
        invalidate();
    }

    private double toNormalized(T value) {
        // Equal bounds would divide by zero, so every value maps to the start.
        if (absMax == absMin) {
            return 0d;
        }
        return (value.doubleValue() - absMin) / (absMax - absMin);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Rounds to a whole value before boxing, so even Float or Double types get whole numbers;
        // for example, on 0..10 a fraction of 0.34 gives 3.4, then 3.
        double v = Math.round(absMin + normalized * (absMax - absMin));
        // The box type follows the runtime class of absoluteMin, and any type not matched here
        // becomes a Double.
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) v);
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf((long) v);
        } else if (absoluteMin instanceof Short) {
            return (T) Short.valueOf((short) v);
        } else if (absoluteMin instanceof Byte) {
            return (T) Byte.valueOf((byte) v);
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    private float toScreen(double normalized) {
        float padding = thumbRadius + getPaddingLeft();
        // The track is the view width less one thumb radius and the padding on each side. For
        // example, with width 500, radius 30 and padding 10 on both sides, the track starts at x
        // 40 and spans 420 px, so 0.5 lands at 250.
        return (float) (padding + normalized * (getWidth() - 2 * padding - getPaddingRight() + getPaddingLeft()));
    }

    private double toNormalizedFromScreen(float x) {
        float padding = thumbRadius + getPaddingLeft();
        float width = getWidth() - 2 * padding - getPaddingRight() + getPaddingLeft();
        // A view narrower than the two thumbs plus padding has no track, so any touch reads as 0.
        if (width <= 0) {
            return 0d;
        }
        // Touches beyond either end clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (x - padding) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit from the parent, the width falls back to 200 px.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.getSize(widthMeasureSpec) : 200;
        // The height fits a full thumb plus vertical padding, but no more than an exact or at-most
        // limit allows.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line and thumbs are centered in the space between top and bottom padding.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int lineColor = ContextCompat.getColor(getContext(), R.color.range_line);
        int activeColor = ContextCompat.getColor(getContext(), R.color.range_active);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        // The full track is drawn in the line color, then the selected part between the thumbs is
        // drawn over it in the active color.
        canvas.drawRect(new RectF(toScreen(0d), centerY - lineHeight / 2, toScreen(1d), centerY + lineHeight / 2), paint);

        paint.setColor(activeColor);
        float left = toScreen(normalizedMin);
        float right = toScreen(normalizedMax);
        canvas.drawRect(new RectF(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2), paint);

        // The thumb being dragged is drawn at full radius and the other is shrunk to 0.8.
        canvas.drawCircle(left, centerY, pressedThumb == Thumb.MIN ? thumbRadius : thumbRadius * 0.8f, paint);
        canvas.drawCircle(right, centerY, pressedThumb == Thumb.MAX ? thumbRadius : thumbRadius * 0.8f, paint);
    }

    private Thumb evalPressedThumb(float touchX) {
        // A touch counts for a thumb when it lands within two radii of that thumb's center.
        boolean minPressed = Math.abs(touchX - toScreen(normalizedMin)) <= thumbRadius * 2;
        boolean maxPressed = Math.abs(touchX - toScreen(normalizedMax)) <= thumbRadius * 2;
        // When both thumbs are in reach, a touch on the right half picks the min thumb, which can
        // still move left, and a touch on the left half picks the max thumb, which can move right.
        if (minPressed && maxPressed) {
            // both thumbs under the finger: take the one with room to move
            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        // Null means the touch missed both thumbs, and onTouchEvent then leaves the gesture to
        // View's own handling.
        return null;
    }

    private void trackTouch(MotionEvent event) {
        double value = toNormalizedFromScreen(event.getX());
        if (pressedThumb == Thumb.MIN) {
            // Each thumb stops at the other one, so the range can shrink to a single value but
            // never invert.
            normalizedMin = Math.min(value, normalizedMax);
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMax = Math.max(value, normalizedMin);
        }
    }

    private void notifyListener(boolean finished) {
        if (listener != null) {
            // Reports the rounded values, not the raw fractions.
            listener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue(), finished);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touches.
        if (!isEnabled()) {
            return false;
        }
        // ACTION_MASK strips the pointer index bits, so multi-touch variants of these actions
        // match the cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                invalidate();
                trackTouch(event);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag while a thumb is held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouch(event);
                    invalidate();
                    if (notifyWhileDragging) {
                        notifyListener(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    // The last position is applied before the thumb is released, then the final
                    // range is reported once.
                    trackTouch(event);
                    pressedThumb = null;
                    setPressed(false);
                    invalidate();
                    notifyListener(true);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
