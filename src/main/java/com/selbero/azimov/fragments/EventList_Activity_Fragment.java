/*
 * Shows a list of events filtered by the navigation target. loadContent reads the category, group,
 * time frame, position and include-all settings from the Nav into fields, adds a section header,
 * installs an EventAdapter in the merge adapter and then restarts loader 0. onCreateLoader turns
 * those fields into an EventsQueryBuilder query, so the fields must be set before the loader runs.
 * When the configured sort is not "time_start", the adapter sections by name. A favorite change
 * involving events redraws the rows.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.fragments.analytics.EventListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ViewUtil;

@SuppressWarnings("Deprecated")
public class EventList_Activity_Fragment extends DualPaneEventList_F {
    /**
     * Set when the Nav position is "bottom", and passed to the query as the parent-events-only
     * flag.
     */
    private boolean scrollToBottom;

    private Event.TimeFrame timeFrame;

    // category filter ids (only one of each)
    protected long categoryId = -1;

    private boolean includeAll;
    /**
     * Set from nav.useParentCategory(). When true, a chosen category filters by parent category
     * instead of by exact id.
     */
    private boolean favoritesOnly;

    /**
     * The group ID to filter by
     */
    protected long groupId = -1;

    private String getSortField() {
        return CONFIG.getEventListOrderBy();
    }

    /**
     * Compares the configured order field exactly with "time_start". Any other value counts as a
     * non-time sort.
     */
    private boolean isSortedByTime() {
        return getSortField().equals("time_start");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These are the rows that we will retrieve.

        if (id == 0) {
            // Only loader id 0 is built; any other id returns null. With categoryId 5 and
            // favoritesOnly false, the query filters on category ids "5". With favoritesOnly true,
            // it clears that list and filters on parent category 5.
            EventsQueryBuilder builder = new EventsQueryBuilder();
            builder.setTimeFrame(timeFrame);
            builder.setTopFilterId(groupId);

            // sort by sort or date
            builder.setOrderBy(getSortField());

            // include child events
            builder.setParentEventsOnly(scrollToBottom);
            builder.setSkipChildLinks(includeAll);

            if (categoryId != -1) {
                builder.setCategoryIds(String.valueOf(categoryId));
                if (favoritesOnly) {
                    builder.setCategoryIds(null);
                    builder.setParentCategoryId(categoryId);
                }
            }

            return builder.newCursorLoader();
        }
        return null;
    }

    protected void addSectionHeader() {
        String title;
        if (categoryId != -1) {
            title = EventCategory.getCategoryStringById(categoryId);
        } else {
            title = getString(R.string.all_categories);
        }
        // don't show empty section text
        if (!TextUtils.isEmpty(title)) {
            if (CONFIG.eventCategoryHeaderShowsParent()) {
                long parentCategoryID = EventCategory.getCategoryLongById(categoryId);
                // A parent id of 0 means there is no parent, so the subtitle is null and only the
                // title is shown.
                String parent = parentCategoryID != 0 ? EventCategory.getCategoryStringById(parentCategoryID) : null;
                View titleSubtitleView = ViewUtil.createTitleSubtitleView(getActivity(), title, parent);
                mergeAdapter.addView(titleSubtitleView);
            } else {
                mergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.fromText(getActivity(), title).build());
            }
        }
    }

    protected void initLoader() {
        // Uses restartLoader rather than initLoader, so each call drops the old query and rebuilds
        // it from the current fields. The poll list subclass calls this to reload.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    protected Boolean getShowHeaders() {
        return CONFIG.eventListShowHeaders(!isSortedByTime());
    }

    protected void trackScreenView() {
        if ((getNav() != null) && (getContext() != null)) {
            ScreenViewUtil.trackScreenView(new EventListScreenView(getNav()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Some timeframes should scroll to the bottom
        Nav nav = getNavigation();
        if (nav != null) {
            // filter on this category
            String category = nav.getCategory();
            if (!TextUtils.isEmpty(category)) {
                // The category arrives as a string and must be numeric; a value like "abc" makes
                // Long.parseLong throw NumberFormatException.
                categoryId = Long.parseLong(category);
            }

            // filter on a different group
            groupId = nav.getGroupId();

            favoritesOnly = nav.useParentCategory();

            String oriTimeFrame = nav.getTimeFrame();
            if (!TextUtils.isEmpty(oriTimeFrame)) {
                // Matching ignores case: "Now" gives NOW and "NEXT" gives FUTURE. Any other value
                // leaves timeFrame as it was, which is null on first load.
                if (oriTimeFrame.toLowerCase().equals("now")) {
                    timeFrame = Event.TimeFrame.NOW;
                } else if (oriTimeFrame.toLowerCase().equals("next")) {
                    timeFrame = Event.TimeFrame.FUTURE;
                }
            }

            String oriPosition = nav.getPosition();
            if (!TextUtils.isEmpty(oriPosition)) {
                if (oriPosition.toLowerCase().equals("bottom")) {
                    scrollToBottom = true;
                }
            }

            includeAll = nav.isIncludeAll();
        }

        // Add a date section header
        addSectionHeader();

        // Define a new Adapter
        EventAdapter adapter = Product.getInstance().createEventAdapter(getActivity(), null, itemClickListener);
        adapter.setCompactTime(true);
        // Name sections and the name column are both requested only when the list is not sorted by
        // start time. CONFIG, or a subclass override of getShowHeaders, decides the final value.
        adapter.setSectionByName(CONFIG.eventListSectionByName(!isSortedByTime()));
        // don't group by date if showing by latest
        adapter.setUseNameColumn(getShowHeaders());
        this.adapter = adapter;
        mergeAdapter.addAdapter(this.adapter);

        initLoader();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFavoriteChanged(FavoriteChange change) {
        // Update if events have changed
        if (change.containsObjectOfClass(Event.class)) {
            // Redraws the visible rows without restarting the loader.
            adapter.notifyDataSetChanged();
        }
    }
}
