/*
 * Lists event categories for browsing. It gives the parent list the event_category type, a cursor
 * loader from EventCategory, the event list screen to open for a chosen category, the event
 * placeholder image and the "all" cell text. It also records an event-list screen view each time
 * the fragment resumes.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.fragments.analytics.EventListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

public class EventCategoryList_Fragment extends AbsCategoryList_F {

    @Override
    protected String getCategoryType() {
        return "event_category";
    }

    @Override
    protected Class getFilterClass() {
        // Returns the runtime class, so a subclass reports its own class here rather than this
        // one.
        return getClass();
    }

    @Override
    protected SqlCursorLoader createLoader(final long parentCategoryId, final long topFilterId, final String filtertext, final boolean showTopLink) {
        return EventCategory.loadCategoriesForList(getActivity(), parentCategoryId, topFilterId, filtertext, showTopLink, null);
    }

    @Override
    protected Class getDetailClass() {
        return EventList_Activity_Fragment.class;
    }

    protected void trackScreenView() {
        // The screen view is tracked only when both getNav() and getContext() are non-null. Otherwise
        // nothing is recorded.
        if ((getNav() != null) && (getContext() != null)) {
            ScreenViewUtil.trackScreenView(new EventListScreenView(getNav()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking runs only after the parent onResume() has finished.
        trackScreenView();
    }

    @Override
    protected Drawable getPlaceholderDrawable() {
        return ViewUtil.getPlaceholderDrawable(getContext(), ViewUtil.PLACEHOLDER_TYPE.EVENT);
    }

    @Override
    protected String getAllCategoriesText() {
        // The inherited "all categories" text is handed to SEMANTICS.eventCategoryAllCellText, and
        // that call's result is shown instead.
        return SEMANTICS.eventCategoryAllCellText(super.getAllCategoriesText());
    }

}
