/*
 * Match view for tag matches: it inflates the tag layout once at construction and, on each bind,
 * hands itself, the match, the activity and the nav to a TagViewCreator that fills it.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.pritelor.library.feature.recommendations.R;

/**
 * View displaying a match associated with a tag
 */
public class MatchTagView extends MatchView {

    public MatchTagView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.match_tag_view, this, true);
    }

    @Override
    protected void populate(Activity a) {
        new TagViewCreator(this, match, a, nav).bind();
    }
}
