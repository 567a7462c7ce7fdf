package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ShowMoreViewCreator;

/**
 * A vertical list of item views (made by its view creator) that hides the first items, the past
 * ones, behind a "show all" row until it is tapped.
 */
public class ShowAllLayout extends LinearLayout {

    private ShowMoreViewCreator viewCreator;
    private boolean showAll = false;

    public ShowAllLayout(Context context) {
        super(context);
    }

    public ShowAllLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewCreator(ShowMoreViewCreator viewCreator) {
        this.viewCreator = viewCreator;
    }

    /**
     * @return how many items at least stay visible when the first ones are hidden
     */
    public int getThreshold() {
        return getResources().getInteger(R.integer.show_all_threshold);
    }

    /**
     * Show the items, the first hiddenCount ones behind a "show all" row (unless it was tapped)
     *
     * @param hiddenCount the number of first items to hide
     * @param count       the number of items
     */
    public void populate(final int hiddenCount, final int count) {
        removeAllViews();
        if (viewCreator == null) {
            return;
        }
        int first = showAll ? 0 : Math.max(0, Math.min(hiddenCount, count));
        if (first > 0) {
            AzimovTextView showAllRow = new AzimovTextView(getContext());
            showAllRow.setText(getResources().getString(R.string.show_all_row, first));
            showAllRow.setTextColor(getContext().getColor(R.color.row_title_textColor));
            int padding = getResources().getDimensionPixelSize(R.dimen.row_padding);
            showAllRow.setPadding(padding, padding, padding, padding);
            showAllRow.setOnClickListener(v -> {
                showAll = true;
                populate(hiddenCount, count);
            });
            addView(showAllRow);
            addSeparator();
        }
        for (int i = first; i < count; i++) {
            addView(viewCreator.createItemView(i, this));
            if (i < count - 1) {
                addSeparator();
            }
        }
    }

    private void addSeparator() {
        View separator = viewCreator.createSeparatorView();
        if (separator != null) {
            addView(separator);
        }
    }
}
