/*
 * Base for every match view. The constructor builds the subclass layout through initViews and
 * registers the view as its own click listener; bind stores the nav and the match, tags the view
 * with the match type and calls populate. A click navigates to the match's data object.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Base View to display a match in a list
 */
public abstract class MatchView extends RelativeLayout implements View.OnClickListener {
    protected Nav nav;
    protected MatchViewModel match;

    public MatchView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // initViews runs inside the super constructor, before subclass field initializers. Any
        // field it assigns must have no initializer, or the initializer would reset it.
        initViews();
        setOnClickListener(this);
    }

    public void bind(Activity a, Nav nav, MatchViewModel match) {
        this.nav = nav;
        this.match = match;

        setTag(match.getType());

        populate(a);
    }

    public MatchViewModel getMatch() {
        return match;
    }

    @Override
    public void onClick(View v) {
        ReplaceInfoUtil.navigateObject(match.getDataObject());
    }

    protected abstract void initViews();

    protected abstract void populate(Activity a);

    public void setOnRatingClickListener(OnRatingClickListener onRatingClickListener) {
    }

    public interface OnRatingClickListener {
        void onRatingClick(MatchView matchView);
    }
}
