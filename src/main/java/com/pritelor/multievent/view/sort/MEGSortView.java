/*
 * Horizontal strip of text tabs, one per MEGSort, whose selection is driven by a MEGSortPresenter.
 * setSorts rebuilds the children and tags each one with its sort. setSelected marks the child
 * whose tag equals the given sort, and a click reads the tag back and hands it to the presenter's
 * selectSort. Styling comes from the MEGTheme fetched through the Product singleton at
 * construction.
 */
package com.pritelor.multievent.view.sort;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.core.model.Product;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGTheme;
import com.selbero.azimov.R;
import com.selbero.azimov.view.AzimovTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort concrete view implementation.
 *
 */
@Deprecated
public class MEGSortView extends LinearLayout implements SortView, View.OnClickListener {

    private final MEGTheme theme;

    private MEGSortPresenter presenter;

    public MEGSortView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The theme lookup runs in the constructor, so the Product instance must already provide a
        // MEGComponent when this view is inflated.
        final Product product = Product.getInstance();
        final MEGComponent megComponent = product.getAppComponent(MEGComponent.class);

        this.theme = megComponent.getTheme();

        init();
    }

    private TextView createSortView(MEGSort sort) {
        final Context context = getContext();
        final TextView tv = new AzimovTextView(
                new ContextThemeWrapper(context, R.style.i),
                null,
                0);

        tv.setBackground(theme.getPlaceholderDrawable(context));
        // The tag links each tab back to its sort; setSelected and onClick both read it.
        tv.setTag(sort);
        tv.setText(sort.getSortLabel());
        // Selected text uses the theme text color and any other state uses the divider color. The
        // empty state set matches everything, so it must stay last.
        tv.setTextColor(new ColorStateList(new int [][] {
                new int[]{android.R.attr.state_selected},
                new int []{}
            },
            new int[] {
                theme.getTextColor(context),
                theme.getDividerColor(context)
            }
        ));
        tv.setTypeface(null, theme.getMaxItemsPerRow(context));
        tv.setSelected(false);
        return tv;
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);

        // In the layout editor an empty list is applied, which hides the view.
        if (isInEditMode()) {
            setSorts(new ArrayList<MEGSort>());
        }
    }

    /**
     * Sets the sorts views.
     *
     * @param sorts the sorts.
     */
    private void populateSorts(List<MEGSort> sorts) {
        // Remove any existing sorts views.
        removeAllViews();

        // Add the new sorts.
        final LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f
        );

        // Every tab shares the same weight-1 params, so spare width is split equally between them.
        for (MEGSort sort : sorts) {
            final TextView sortView = createSortView(sort);
            sortView.setOnClickListener(this);
            addView(sortView, layoutParams);
        }

        requestLayout();
    }

    @Override
    public void setPresenter(MEGSortPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSelected(MEGSort sort) {
        // The sort must be non-null, and every child is assumed to be a TextView carrying a
        // MEGSort tag, as populateSorts creates them.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final TextView current = (TextView) getChildAt(i);
            final boolean selected = sort.equals(current.getTag());
            current.setSelected(selected);
        }
    }

    @Override
    public void setSorts(List<MEGSort> sorts) {
        // An empty list both hides the strip and drops the old tabs, so no stale sort stays on
        // screen.
        if (sorts.isEmpty()) {
            setVisibility(GONE);
            removeAllViews();
        } else {
            setVisibility(VISIBLE);
            populateSorts(sorts);
        }
    }

    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        // Clicks that arrive before setPresenter, or on a child without a MEGSort tag, are
        // ignored.
        if(presenter != null && tag instanceof MEGSort) {
            final MEGSort selectedSort = (MEGSort) tag;
            presenter.selectSort(selectedSort);
        }
    }
}
