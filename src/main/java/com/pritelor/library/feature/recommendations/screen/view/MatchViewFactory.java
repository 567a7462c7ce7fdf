/*
 * Builds match views and recycles them, keyed by match type. getView takes a pooled view for the
 * type's ordinal or creates a new one, then binds it; recycleViews returns a row's children to
 * that pool. A pooled view is handed back only for the same type, so each view class stays paired
 * with the type it was made for.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;

import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel;
import com.selbero.azimov.pojo.Nav;

import java.util.List;

/**
 * Factory to create views
 */
public class MatchViewFactory {
    private final ViewRecycler<MatchView> recycler = new ViewRecycler<>();

    protected final Activity activity;
    protected final Nav nav;
    protected final List<ObjectTypeDTO> objectTypes;

    public MatchViewFactory(
                            Activity activity,
                            Nav nav,
                            String fragmentTag,
                            List<ObjectTypeDTO> objectTypes) {
        this.activity = activity;
        this.nav = nav;
        this.objectTypes = objectTypes;
    }

    protected MatchView createView(MatchViewModel match) {
        MatchView tv;
        switch(match.getType()) {
            case CELL:
                // Cell views get the subtype of the first object type, or null when the list is
                // empty.
                String objectSubtype = !objectTypes.isEmpty() ? objectTypes.get(0).getSubtype() : null;
                tv = new MatchCellView(activity, objectSubtype);
                break;
            case TILE:
                tv = new MatchTileView(activity);
                break;
            case TAG:
                tv = new MatchTagView(activity);
                break;
            // Any type not listed above gets the empty view.
            default:
                tv = new MatchEmptyView(activity);
        }

        return tv;
    }

    public MatchView getView(MatchViewModel match) {
        MatchView tv = recycler.obtain(match.getType().ordinal());

        if (tv == null) {
            tv = createView(match);
        }

        tv.bind(activity, nav, match);
        return tv;
    }

    public void recycleViews(MatchRowView mrv) {
        if (mrv == null) {
            return;
        }

        // all the view types are recycled
        for (int i=0; i<mrv.getChildCount(); i++) {
            MatchView tv = mrv.getChildAt(i);
            // getView binds every child before it is added, so getMatch is set and its type gives
            // back the pool key the view was made for.
            int key = tv.getMatch().getType().ordinal();
            recycler.recycle(key, tv);
        }

        mrv.removeAllViews();
    }
}
