/*
 * Placeholder match view for types with no dedicated view: it inflates nothing, drops its click
 * listener on every bind, and its onClick does nothing, so a tap does not navigate.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Base wrapper around a `none` object type
 */
public class MatchEmptyView extends MatchView {

    public MatchEmptyView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void populate(Activity a) {
        setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {

    }

}
