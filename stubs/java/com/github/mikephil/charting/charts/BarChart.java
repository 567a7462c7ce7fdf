/*
 * STAND-IN for MPAndroidChart (com.github.PhilJay:MPAndroidChart v2 API), which the Maven registry here
 * does not serve. Own code written from the project's calls only (the poll results bar chart).
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

/**
 * A grouped bar chart: one group of bars per x label, one bar per data set, with the x labels
 * under the bars and the formatted values over them.
 */
public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The legend and both axes only hold settings in this stub: onDraw draws no legend, axis
     * lines, grid lines or axis labels, unlike MPAndroidChart, which draws them, so enabling or
     * disabling them changes nothing on screen.
     */
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private BarData data;
    private String description;
    private float phaseY = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /**
     * Grow the bars from the bottom over the given time
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) sp(180);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas MPAndroidChart shows a no-data message in
        // the chart.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        List<String> xVals = data.getXVals();
        List<BarDataSet> sets = data.getDataSets();
        float textSize = sp(11);
        paint.setTextSize(textSize);
        float left = getPaddingLeft();
        float top = getPaddingTop() + textSize * 1.5f;
        float bottom = getHeight() - getPaddingBottom() - textSize * 1.5f;
        float width = getWidth() - getPaddingRight() - left;
        if (width <= 0 || bottom <= top) {
            return;
        }

        // Only the left axis's fixed top is read; the right axis's settings never affect the
        // drawing here.
        float max = axisLeft.getAxisMaxValue();
        if (Float.isNaN(max)) {
            max = 0f;
            for (BarDataSet set : sets) {
                for (BarEntry e : set.getYVals()) {
                    max = Math.max(max, e.getVal());
                }
            }
        }
        if (max <= 0f) {
            max = 1f;
        }

        int groups = xVals.size();
        int bars = Math.max(1, sets.size());
        float groupWidth = width / groups;
        float barWidth = groupWidth * 0.8f / bars;

        paint.setTextAlign(Paint.Align.CENTER);
        for (int g = 0; g < groups; g++) {
            float groupLeft = left + g * groupWidth + groupWidth * 0.1f;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(xVals.get(g), left + g * groupWidth + groupWidth / 2f, bottom + textSize * 1.2f, paint);
            for (int s = 0; s < sets.size(); s++) {
                BarDataSet set = sets.get(s);
                for (BarEntry e : set.getYVals()) {
                    if (e.getXIndex() != g) {
                        continue;
                    }
                    float barHeight = (bottom - top) * Math.min(1f, e.getVal() / max) * phaseY;
                    float barLeft = groupLeft + s * barWidth;
                    paint.setColor(set.getColor());
                    canvas.drawRect(barLeft, bottom - barHeight, barLeft + barWidth * 0.9f, bottom, paint);
                    ValueFormatter formatter = set.getValueFormatter();
                    String label = formatter != null ? formatter.getFormattedValue(e.getVal()) : String.valueOf(e.getVal());
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(label, barLeft + barWidth * 0.45f, bottom - barHeight - textSize * 0.3f, paint);
                }
            }
        }
        if (description != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), paint);
        }
    }
}
