package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

/**
 * A custom bar shown at the bottom of the screen, holding a row of items.
 *
 */
public class BottomBarView extends RelativeLayout {
    // The container used for items
    private LinearLayout itemContainer;
    // The divider at the top
    private View divider;

    /**
     * Constructor.
     *
     * @param context the View context instance.
     * @param attrs the attributes.
     */
    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Initialize the view.
     */
    private void initViews() {
        // inflate the XML layout
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.h1,
                this, true);

        // grab the views
        itemContainer = v.findViewById(R.id.w3);
        divider = v.findViewById(R.id.x3);
    }

    /**
     * Add item to the panel.
     *
     * @param v      the view.
     * @param params the params.
     */
    public void addItem(View v, LinearLayout.LayoutParams params) {
        itemContainer.addView(v, params);
    }

    /**
     * Remove all items from the panel.
     */
    public void removeAllItems() {
        itemContainer.removeAllViews();
    }

    /**
     * Remove the first item matching a given tag.
     *
     * @param tag the tag to match.
     */
    public void removeItemByTag(Object tag) {
        // Only the first view with this tag is removed; others with the same tag stay.
        View view = itemContainer.findViewWithTag(tag);
        if (view == null) {
            return;
        }
        itemContainer.removeView(view);
    }

    /**
     * Apply the current theme to the view.
     */
    public void applyTheme() {
        // background for divider
        Drawable background = Theme.DrawableBuilder.forResource(R.color.o).build();
        // The divider and the item container take separate theme colours.
        Reflect.setBackground(divider, background);

        // background for item container
        background = Theme.DrawableBuilder.forResource(R.color.n).build();
        Reflect.setBackground(itemContainer, background);
    }

    /**
     * Sets visibility of the View. Hides if there are no items.
     *
     * @param visibility the visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        // determine actual visibility to use
        if (visibility == VISIBLE && itemContainer.getChildCount() > 0) {
            // addItem does not change visibility, so call this again after adding items.
            itemContainer.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        } else {
            itemContainer.setVisibility(GONE);
            divider.setVisibility(GONE);
        }
    }
}
