package com.selbero.azimov.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.interfaces.CategoryColor;
import com.selbero.azimov.model.TopFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Category Tab Adapter provides the top filter pages and their category colors.
 */
public class CategoryTabAdapter extends PagerAdapter implements CategoryColor {

    /**
     * List of available filters
     */
    List<TopFilter> topFilters = new ArrayList<TopFilter>();

    /**
     * Constructor
     */
    public CategoryTabAdapter() {

        // initialize the filters
        TopFilter filter;

        for (long id : TopFilter.getFilterIds(true)) {
            filter = new TopFilter(id);
            // A filter is kept when hasSerial() is true. The filter with serial -1 is kept either
            // way.
            if (filter.hasSerial() || filter.getSerial() == -1L) {
                topFilters.add(filter);
            }
        }
    }

    /**
     * Get the category color for a certain position
     *
     * @param pos of filter and category
     * @return the color of the filter
     */
    @Override
    public int getCategoryColor(int pos) {
        // Positions follow the order from getSerials. A position outside the list throws
        // IndexOutOfBoundsException.
        return topFilters.get(pos).getColor();
    }

    @Override
    public int getCount() {
        return topFilters.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This always returns true, so pages are never told apart by their view.
        return true;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return topFilters.get(position).name();
    }

    /**
     * Get the filter id
     *
     * @param currentPosition in the pager
     * @return the serial of the filter
     */
    public long getFilterId(int currentPosition) {
        // This can return -1 for the filter kept under that serial.
        return topFilters.get(currentPosition).getSerial();
    }

    /**
     * Redraw the tabs (the selection changed)
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
