package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A tab strip whose tab views are made by a view creator (instead of plain page titles), each on
 * an optional background.
 */
public class CustomViewTabStrip extends PagerSlidingTabStrip {

    /**
     * Makes the view of a tab
     */
    public interface ViewCreator {
        View createTabView(Context context, PagerAdapter adapter, int position);
    }

    protected ViewPager viewPager;
    private ViewCreator viewCreator;
    private int tabBackgroundRes = 0;

    public CustomViewTabStrip(Context context) {
        super(context);
    }

    public CustomViewTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewCreator(ViewCreator viewCreator) {
        this.viewCreator = viewCreator;
    }

    /**
     * @param resId the drawable shown behind each tab
     */
    public void setTabBackground(int resId) {
        this.tabBackgroundRes = resId;
    }

    @Override
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        super.setViewPager(pager);
    }

    @Override
    protected View createTabView(int position, String title) {
        View tab = (viewCreator != null && viewPager != null && viewPager.getAdapter() != null)
                ? viewCreator.createTabView(getContext(), viewPager.getAdapter(), position)
                : super.createTabView(position, title);
        if (tabBackgroundRes != 0) {
            tab.setBackgroundResource(tabBackgroundRes);
        }
        return tab;
    }
}
