/*
 * Shows a rating as a row of max equal-width cells labelled 1 to max, each taking its share of the
 * width through weight 1. Cell i (counting from 0) is highlighted when i is below the rating, so
 * rating 3 lights the cells labelled 1, 2 and 3. A tap while enabled sets the rating to that
 * cell's label and then tells the listener, while setRating from code only redraws.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A rating from 1 to a maximum as a row of numbered cells; the chosen one and those before it are
 * highlighted. A tap on a cell sets the rating and tells the listener.
 */
public class ScaleRatingBar extends LinearLayout {

    /**
     * Told when the user changes the rating
     */
    public interface OnRatingChangedListener {
        void onRatingChanged(int rating);
    }

    private static final int COLOR_ON = 0xFF1976D2;
    private static final int COLOR_OFF = 0xFFE0E0E0;

    private final int max;
    private int rating = 0;
    private OnRatingChangedListener listener;

    public ScaleRatingBar(Context context, int max) {
        super(context);
        this.max = max;
        setOrientation(HORIZONTAL);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        // A max of 0 or less creates no cells.
        for (int i = 1; i <= max; i++) {
            // Copied into a final local so each click lambda keeps its own label.
            final int value = i;
            TextView cell = new AzimovTextView(context);
            cell.setText(String.valueOf(i));
            cell.setGravity(Gravity.CENTER);
            cell.setOnClickListener(v -> {
                if (!isEnabled()) {
                    return;
                }
                setRating(value);
                if (listener != null) {
                    listener.onRatingChanged(value);
                }
            });
            LayoutParams lp = new LayoutParams(0, height, 1f);
            lp.setMargins(margin, margin, margin, margin);
            addView(cell, lp);
        }
        refresh();
    }

    public int getRating() {
        return rating;
    }

    /**
     * @param rating 0 (none) to the maximum
     */
    public void setRating(int rating) {
        // Out-of-range values clamp: with max 5, a value of 7 gives 5, and -1 gives 0, which
        // highlights nothing.
        this.rating = Math.max(0, Math.min(max, rating));
        refresh();
    }

    public int getMax() {
        return max;
    }

    public void setOnRatingChangeListener(OnRatingChangedListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because the constructor adds only text cells as children.
            TextView cell = (TextView) getChildAt(i);
            boolean on = i < rating;
            cell.setBackgroundColor(on ? COLOR_ON : COLOR_OFF);
            cell.setTextColor(on ? 0xFFFFFFFF : 0xFF212121);
        }
    }
}
