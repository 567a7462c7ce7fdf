/*
 * Sets up a strip of filter-category tabs that drives its own ViewPager and CategoryTabAdapter,
 * and reports the filter id of each selected page to an optional listener. The constructor runs
 * setupStrip, so the adapter and pager are in place before setCurrentItem or
 * setOnFilterChangeListener are used. On each page selection the listener is told first. The pager
 * move and adapter refresh happen only when the page differs from the last one recorded.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryTabAdapter;
import com.selbero.azimov.pojo.CategoryViewCreator;
import com.selbero.azimov.util.PagerStripUtil;

/**
 * A tab strip of filter categories
 */
public class FilterTabStrip extends CustomViewTabStrip {

    /**
     * Starts at -1 so that the first selection, even of page 0, counts as a change and refreshes
     * the adapter.
     */
    private int selectedPage = -1;

    /**
     * The tab adapter
     */
    private CategoryTabAdapter tabAdapter;

    private OnFilterChangeListener filterListener;

    public interface OnFilterChangeListener {
        void onFilterChanged(long filterId, int page);
    }


    public FilterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStrip();
    }

    /**
     * Sets up the strip
     */
    private void setupStrip() {
        PagerStripUtil.setupTabStrip(this);
        setMinimumHeight(42);
        setViewCreator(new CategoryViewCreator());
        setTabPaddingLeftRight(0);
        setIndicatorHeight(0);
        setTabBackground(R.drawable.f);

        ViewPager viewPager = new ViewPager(getContext());
        this.tabAdapter = new CategoryTabAdapter();
        viewPager.setAdapter(this.tabAdapter);
        setViewPager(viewPager);
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The listener is notified before the duplicate check, so reselecting the current
                // page still reports its filter id.
                long categoryId = tabAdapter.getFilterId(i);
                // Without a listener, the selection still updates selectedPage, the pager and the
                // adapter.
                if (filterListener!=null){
                    filterListener.onFilterChanged(categoryId, i);
                }
                if (i != selectedPage) {
                    selectedPage = i;
                    FilterTabStrip.this.viewPager.setCurrentItem(i);
                    tabAdapter.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        setFillViewport(true);
        setShouldExpand(true);
    }

    /**
     * Sets the current item
     * @param position The position of the item in view pager navigation
     */
    public void setCurrentItem(int position) {
        this.viewPager.setCurrentItem(position);
    }

    /**
     * Sets the filter change listener
     */
    public void setOnFilterChangeListener(OnFilterChangeListener listener){
        this.filterListener = listener;
    }

}
