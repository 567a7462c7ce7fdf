/*
 * Supplies the adapter with a row for each list position, reusing the recycled convertView when it
 * is already a MatchRowView and building a new one otherwise.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;
import android.view.View;

/**
 * Factory to create rows
 */
public class MatchRowFactory {
    private final MatchViewFactory viewFactory;
    private boolean large;

    public MatchRowFactory(MatchViewFactory viewFactory, boolean large) {
        this.viewFactory = viewFactory;
        this.large = large;
    }

    public MatchRowView obtainRow(Context context, View convertView) {
        MatchRowView tr;

        if (convertView instanceof MatchRowView) {
            tr = (MatchRowView) convertView;

            // A reused row may have been built under the other size flag, so its weight sum is
            // reapplied for the current one.
            if (large != tr.isLarge()) {
                tr.applySize(large);
            }
        } else {
            tr = new MatchRowView(context, viewFactory, large);
        }

        return tr;
    }

    public void setLarge(boolean large) {
        this.large = large;
    }
}
