package com.pritelor.core.view;

import com.selbero.azimov.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * PageIndicator that will render pages as dots if possible.
 *
 */
public class DotIndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The view pager bound.
     */
    private ViewPager viewPager;

    /**
     * The adapter the data set observer is registered with.
     */
    private PagerAdapter boundAdapter;

    /**
     * The selected position.
     */
    private int selectedPosition = 0;

    /**
     * Drawable resource ids for selected/unselected ImageViews.
     */
    private int unselectedResId = R.drawable.dot_unselected;
    /**
     * These drawables are the defaults. XML attributes override them in applyAttributes.
     */
    private int selectedResId = R.drawable.dot_selected;

    /**
     * The inner ImageViews.
     */
    private final List<ImageView> dotViews;

    /**
     * The page change listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Pager dataset observer (watch for pager page set changes).
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Both a change and an invalidation rebuild the dots from the adapter's current count.
            super.onChanged();
            updateFromAdapter();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            updateFromAdapter();
        }
    };

    /**
     * The margin of each dot.
     */
    private int dotMargin;

    /**
     * Standard constructor.
     */
    public DotIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotViews = new ArrayList<ImageView>();
        // This must run after dotViews is created, because in edit mode applyAttributes adds dots.
        applyAttributes(context, attrs);
    }

    /**
     * Apply the attributes.
     */
    public void applyAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            // obtain values
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.DotIndicatorView);
            unselectedResId = typedArray.getResourceId(R.styleable.DotIndicatorView_dotUnselectedDrawable, R.drawable.dot_unselected);
            selectedResId = typedArray.getResourceId(R.styleable.DotIndicatorView_dotSelectedDrawable, R.drawable.dot_selected);
            typedArray.recycle();
        }
        // update
        dotMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

        // The layout editor has no pager, so five sample dots are drawn with the second one
        // selected. selectPosition skips its missing-pager check in edit mode.
        if (isInEditMode()) {
            // ensure configuration
            addDots(5);
            setCurrentItem(1);
            requestLayout();
        }

        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Add the given number of dots.
     */
    private void addDots(int count) {
        // remove all views and clear view list
        removeAllViews();
        dotViews.clear();
        // add total count views
        for (int i = 0; i < count; i++) {
            // create image view
            ImageView imageView = new ImageView(getContext());
            // The tag holds the dot's index. The click handler reads it back to move the pager.
            imageView.setTag(i);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), unselectedResId));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object index = view.getTag();
                    if (viewPager != null && index instanceof Integer) {
                        viewPager.setCurrentItem((int) index);
                    }
                }
            });
            // set layout
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(dotMargin, 0, dotMargin, 0);
            // now add and store
            addView(imageView, params);
            dotViews.add(imageView);
        }
    }

    /**
     * Update the view style if the underlying adapter has changed.
     */
    public void updateFromAdapter() {
        if (viewPager == null) {
            // no op
            return;
        }

        // check pager dataset
        final int count = viewPager.getAdapter().getCount();
        // check current dots
        if (count != dotViews.size()) {
            // Dot views are rebuilt only when the count differs, so an unchanged count keeps the
            // existing views.
            addDots(count);
        }
        // check selected pos
        if (selectedPosition >= count) {
            selectedPosition = 0;
        }
        // fire
        selectPosition(selectedPosition, false);
    }

    /**
     * Select position.
     */
    public void selectPosition(int pos, boolean update) {
        // store new pos
        selectedPosition = pos;
        // validate
        if (!isInEditMode() && viewPager == null) {
            // The position is stored before this early return. A selection made before binding is
            // applied once setViewPager calls updateFromAdapter.
            Log.debug("DotIndicatorView", "ViewPager has not been bound.");
            return;
        }
        // update
        if (viewPager != null && update) {
            // Only setCurrentItem passes true. onPageSelected passes false so the pager is not set
            // again from its own callback.
            viewPager.setCurrentItem(pos);
        }
        // update
        for (int i = 0; i < dotViews.size(); i++) {
            // update each dot position
            ImageView imageView = dotViews.get(i);
            if (imageView != null) {
                int res = unselectedResId;
                // Only the dot at pos gets the selected drawable. A pos outside the dots leaves
                // every dot unselected.
                if (i == pos) {
                    res = selectedResId;
                }
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), res));
            }
        }
    }

    /**
     * Bind the given view pager.
     */
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the data set observer is not registered
        // twice.
        if (viewPager == view) {
            return;
        }

        // check adapter
        final PagerAdapter pagerAdapter = view.getAdapter();
        // A pager without an adapter is not bound, and any previously bound pager stays.
        if (pagerAdapter == null) {
            Log.debug("DotIndicatorView", "ViewPager does not have adapter instance.");
            return;
        }
        // detach from the previously bound pager
        if (viewPager != null) {
            boundAdapter.unregisterDataSetObserver(dataSetObserver);
            viewPager.removeOnPageChangeListener(this);
        }
        // store
        viewPager = view;
        boundAdapter = pagerAdapter;

        // attach listener
        pagerAdapter.registerDataSetObserver(dataSetObserver);
        view.addOnPageChangeListener(this);

        // update
        updateFromAdapter();
    }

    /**
     * Select the given item and move the pager to it.
     */
    public void setCurrentItem(int item) {
        // Unlike page callbacks, this also moves the bound pager.
        selectPosition(item, true);
    }

    /**
     * Set the listener that page change events are forwarded to.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * @see ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // dispatch?
        if (pageChangeListener != null) {
            // Events are forwarded only when a listener has been set.
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * @see ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {
        // select the new position
        selectPosition(position, false);
        // fwd
        if (pageChangeListener != null) {
            // The listener is called after the dots already show the new page.
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * @see ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // dispatch?
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
