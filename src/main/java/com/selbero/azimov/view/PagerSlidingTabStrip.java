/*
 * Draws a horizontally scrolling row of tabs for a ViewPager's pages, with an indicator bar under
 * the current tab, an underline and dividers. setViewPager registers the inner PageListener on the
 * pager, and notifyDataSetChanged builds one tab per page; a subclass may make the tab views by
 * overriding createTabView. As the pager scrolls, PageListener stores currentPosition and
 * currentPositionOffset, scrolls the strip to follow and redraws, and onDraw slides the indicator
 * from those two fields. Each pager callback is then passed to the listener given by
 * setOnPageChangeListener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable row of tabs, one per page of a {@link ViewPager} (its page titles), with an
 * indicator under the selected tab that follows the pager's scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child. Tab i is its child i, which onDraw, scrollToChild and
     * updateTabStyles rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    /**
     * A single instance, so it can be removed from an earlier pager, or from the same one before
     * it is added again.
     */
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * Number of tabs built by the last notifyDataSetChanged, 0 with no pager or adapter. Loops use
     * it rather than the child count.
     */
    private int tabCount;
    private int currentPosition = 0;
    /**
     * How far, from 0 to 1, the pager has scrolled from currentPosition towards the next page.
     * onDraw uses it to blend the indicator between the two tabs.
     */
    private float currentPositionOffset = 0f;

    /**
     * ARGB colors. The underline and dividers default to black at low alpha.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    /**
     * In pixels, from 12sp in the constructor. updateTabStyles applies it with COMPLEX_UNIT_PX so
     * it is not scaled twice.
     */
    private int tabTextSize;
    private int tabTypefaceStyle = Typeface.BOLD;
    private ColorStateList tabTextColor = ColorStateList.valueOf(0xFF666666);
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;
    /**
     * A constant state, so each tab can get its own drawable made from it.
     */
    private Drawable.ConstantState tabBackground;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab row to the strip's width when the tabs are narrower,
        // which the shouldExpand weights need. Without setWillNotDraw(false), onDraw would not run
        // for this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(3);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        dividerWidth = dp(1);
        tabPadding = dp(24);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    /**
     * Converts dp to pixels for this display, truncated; on a 2.0 density display dp(3) gives 6.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Show the tabs of the pager's pages and follow its page changes
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the earlier pager so its page changes no longer move this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Removing before adding keeps a second call with the same pager from registering twice
        // and getting every callback twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * The listener also told of the pager's page changes
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuild the tabs from the pager's adapter
     */
    public void notifyDataSetChanged() {
        // Old tabs go first, so a rebuild never duplicates them. Without a pager or adapter the
        // strip stays empty.
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            tabCount = 0;
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTextTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
        // Posted because tab positions are known only after layout. Scrolling right away would use
        // the old positions.
        post(() -> scrollToChild(currentPosition, 0));
    }

    /**
     * Rebuild the tabs (the pages changed)
     */
    public void refreshTabs() {
        notifyDataSetChanged();
    }

    /**
     * Rebuild the tabs (the pages changed)
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * @return the view of the tab at the position (a text view with the page title by default)
     */
    protected View createTabView(int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        return tab;
    }

    private void addTextTab(final int position, String title) {
        // The view may come from a subclass. It gets the click, padding and layout params here
        // whatever its type.
        View tab = createTabView(position, title);
        tab.setFocusable(true);
        tab.setOnClickListener(v -> {
            if (pager != null) {
                // The tab's position is captured, so a click selects that page even after other
                // tabs are added.
                pager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // When expanded, each tab has width 0 and weight 1, so the tabs share the row equally.
        // Otherwise each tab is as wide as its content.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            if (tabBackground != null) {
                // newDrawable().mutate() gives each tab a drawable of its own, so one tab's
                // pressed or selected state does not show on another.
                v.setBackground(tabBackground.newDrawable().mutate());
            }
            // The selected state lets state-list backgrounds and text colors mark the current tab.
            v.setSelected(i == currentPosition);
            // Text size, typeface, color and caps apply only to text views; other tab views keep
            // their own.
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                tab.setTypeface(null, tabTypefaceStyle);
                tab.setTextColor(tabTextColor);
                tab.setAllCaps(textAllCaps);
                // Padding is applied again so setTabPaddingLeftRight also changes tabs that
                // already exist.
                tab.setPadding(tabPadding, 0, tabPadding, 0);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Skips when there are no tabs and for any position outside them.
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        // Offset is in pixels past the tab's left edge, as onPageScrolled passes while the pager
        // moves.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Except at the very start, the target moves left by half the strip width less half the
        // tab width, which centers the tab. Example: strip 400 wide, tab left 300 and width 100
        // give 300 − (200 − 50) = 150. HorizontalScrollView keeps the scroll inside its range.
        if (position > 0 || offset > 0) {
            newScrollX -= getWidth() / 2 - tabsContainer.getChildAt(position).getWidth() / 2;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Edit mode is skipped, and with no tabs there is nothing to draw under.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // the indicator, between the current tab and the next one while scrolling
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab != null) {
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // While scrolling, each edge moves linearly to the next tab's. Example: offset 0.25,
            // current tab 0 to 100, next tab 100 to 180: left 0.25·100 + 0.75·0 = 25, right
            // 0.25·180 + 0.75·100 = 120.
            if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
                lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
            }
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        // the underline over the whole width
        if (underlineHeight > 0) {
            rectPaint.setColor(underlineColor);
            // Drawn in the scroll view's content coordinates across the whole tab row, so it
            // scrolls with the tabs.
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        }

        // the dividers between the tabs
        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of every tab but the last, inset by dividerPadding from
        // the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View child = tabsContainer.getChildAt(position);
            if (child != null) {
                // The pager's fraction times the tab's width turns the page scroll into a strip
                // scroll, so the strip moves with the pages.
                scrollToChild(position, (int) (positionOffset * child.getWidth()));
            }
            // Redraws so onDraw moves the indicator to the new position and offset.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the strip snaps to center the pager's current tab.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the selected state changes here. The indicator follows currentPosition, which
            // onPageScrolled sets.
            for (int i = 0; i < tabCount; i++) {
                tabsContainer.getChildAt(i).setSelected(i == position);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        // The resource id is resolved to a color for this context's theme.
        this.dividerColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Tabs get their layout params when they are added, so a change of expansion needs a
        // rebuild.
        notifyDataSetChanged();
    }

    public void setAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = ColorStateList.valueOf(textColor);
        updateTabStyles();
    }

    public void setTextColor(ColorStateList textColor) {
        // A null list falls back to plain gray.
        this.tabTextColor = textColor != null ? textColor : ColorStateList.valueOf(Color.GRAY);
        updateTabStyles();
    }

    /**
     * @param style a {@link Typeface} style (normal, bold, italic)
     */
    public void setTextStyle(int style) {
        this.tabTypefaceStyle = style;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }

    /**
     * The background of every tab (a copy of the drawable each)
     */
    public void setTabBackgroundStateListDrawable(StateListDrawable drawable) {
        // With null, updateTabStyles sets no background, so each tab keeps the one it has.
        this.tabBackground = drawable != null ? drawable.getConstantState() : null;
        updateTabStyles();
    }
}
