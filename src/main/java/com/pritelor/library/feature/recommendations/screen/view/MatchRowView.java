/*
 * Lays out one group of matches side by side in a horizontal LinearLayout, each child taking a
 * share of the width by weight. The caller sets the group and listeners, then calls populate,
 * which returns the old children to the factory's pool and asks the factory for a bound view for
 * each item.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pritelor.library.feature.recommendations.screen.view.model.MatchGroup;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel;

/**
 * Views matches in a row
 */
public class MatchRowView extends LinearLayout {
    private MatchGroup group;
    private View.OnLongClickListener itemLongClick;
    private View.OnClickListener itemClick;
    private MatchView.OnRatingClickListener ratingClick;

    private final MatchViewFactory viewFactory;
    private final boolean large;

    public MatchRowView(Context context,
                        MatchViewFactory viewFactory,
                        boolean large) {
        super(context);

        this.viewFactory = viewFactory;
        this.large = large;
        applySize(large);
    }

    private MatchView createChild(MatchViewModel match) {
        return viewFactory.getView(match);
    }

    public void populate() {
        // Handing back the current children first lets getView below reuse them and leaves the row
        // empty, so repeated populate calls do not stack children. group must already be set.
        viewFactory.recycleViews(this);

        for (int i = 0; i < group.getItemCount(); i++) {
            MatchViewModel m = group.getItem(i);
            MatchView tv = createChild(m);

            tv.setOnLongClickListener(itemLongClick);
            tv.setOnClickListener(itemClick);
            tv.setOnRatingClickListener(ratingClick);

            // A width of 0 with a weight splits the row by the weight sum: in a small row (sum 2)
            // a weight-1 item gets half the width, and in a large row (sum 4) it gets a quarter.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            llp.weight = m.getWeight();
            tv.setLayoutParams(llp);

            addView(tv);
        }
    }

    @Override
    public MatchView getChildAt(int i) {
        return (MatchView) super.getChildAt(i);
    }

    public void applySize(boolean large) {
        if (large) {
            setWeightSum(4F);
        } else {
            setWeightSum(2F);
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.START);
    }

    public boolean isLarge() {
        return large;
    }

    public void setGroup(MatchGroup g) {
        this.group = g;
    }

    public void setItemClick(View.OnClickListener itemClick) {
        this.itemClick = itemClick;
    }

    public void setItemLongClick(View.OnLongClickListener l) {
        this.itemLongClick = l;
    }

    public void setOnRatingClickListener(MatchView.OnRatingClickListener ratingClickListener) {
        this.ratingClick = ratingClickListener;
    }
}
