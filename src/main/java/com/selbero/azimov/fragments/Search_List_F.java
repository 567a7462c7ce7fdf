/*
 * Builds one merged search result list from up to four kinds of sections (events, index entries,
 * venues and attendees), each switched on by configuration. populateAdapter adds one child adapter
 * per section to the MergeAdapter, and startSearchLoader restarts one loader per section with IDs
 * 100 + i for event group i, 200 for venues, 300 + i for index group i and 400 for attendees.
 * createSearchLoader maps each ID back to a query, onLoadFinished hands the cursor to the matching
 * adapter with a count title and records an analytics event, and onLoaderReset clears that
 * adapter. The name arrays and adapter lists set in populateAdapter must exist before
 * startSearchLoader or the loader callbacks run, because loader counts and list positions come
 * from them.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.screen.search.results.analytics.SearchTrackEvent;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Search;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.voting.VotingConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen
 */
public class Search_List_F extends AbsSearchList_F {

    /**
     * The index adapters
     */
    protected List<IndexWithSubtitlesAdapter> indexAdapters;

    /**
     * The index names
     */
    protected String[] indexNames;

    /**
     * Whether indexNames holds only the fallback header
     */
    private boolean indexNamesFallback;

    /**
     * The event adapters
     */
    private List<EventAdapter> eventAdapters = null;

    /**
     * The venue adapter
     */
    protected VenueAdapter venueAdapter = null;

    /**
     * Section titles for the event adapters, where entry i pairs with eventAdapters entry i and
     * loader ID 100 + i; when eventNamesFallback is true it holds a single header and searches
     * carry no category.
     */
    private String[] eventNames;
    private boolean eventNamesFallback;
    /**
     * Stays null unless canShowAttendees held when populateAdapter ran, so later code checks it
     * before using loader 400.
     */
    private AttendeeAdapter attendeeAdapter;

    /**
     * Returns the search fragment
     *
     * @param location An optional filter ID
     */
    public static Search_List_F newInstance(long location) {
        Search_List_F f = new Search_List_F();
        // Passed to the event and index searches as their filter; without newInstance the field
        // keeps its -1 default.
        f.filterId = location;

        return f;
    }

    /**
     * The filter ID
     */
    private Long filterId = -1L;

    /**
     * Populates the attendee adapter
     */
    private void addAttendeeAdapter(MergeAdapter adapter) {
        attendeeAdapter = new AttendeeAdapter(getActivity());
        adapter.addAdapter(attendeeAdapter);
    }

    /**
     * Add event adapters
     */
    private void addEventAdapters(MergeAdapter adapter) {
        // If we are showing event categories, get the names
        if (CONFIG.isSearchShowEventCategory()) {
            eventNames = Event.getGroupNames(getActivity());
        }
        else {
            eventNames = null;
        }

        // No names, just use the event header
        eventNamesFallback = eventNames == null || eventNames.length == 0;
        // If no group names come back (for example an empty array), one adapter titled with the
        // event header is created and loader 100 searches all events without a category.
        if (eventNamesFallback)
            eventNames = new String[]{SEMANTICS.searchEventHeaderM()};

        eventAdapters = new ArrayList<>(eventNames.length);
        for (int i = 0; i < eventNames.length; i++) {
            // Each row click reads the event ID from the clicked view's tag and posts navigation
            // to that event.
            EventAdapter adp = Product.getInstance().createEventAdapter(getActivity(), null, (v) -> {
                long itemId = EventAdapter.getItemIdFromTag(v);

                Event e = new Event(itemId);
                e.postNavigation();
            });

            adp.setCompactTime(true);
            adp.setShowSectionHeader(true);
            adp.setSectionIndexEnabled(false);

            eventAdapters.add(adp);
            adapter.addAdapter(adp);
        }
    }

    /**
     * Checks whether we can show attendees
     */
    private boolean canShowAttendees() {
        return CONFIG.isEnableAttendeeSearch() && AttendeeApi.getInstance().hasDatabaseAttendee();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int loaderId = loader.getId();

        // Checks follow the ID ranges from startSearchLoader; 400 is tested before the open-ended
        // >= 300 branch so the attendee loader is not treated as an index group, and ID 302, for
        // example, clears indexAdapters entry 2.
        if (loaderId >= 100 && loaderId < 200) {
            EventAdapter adapter = eventAdapters.get(loaderId - 100);
            if (adapter != null)
                adapter.swapCursor(null);

        }
        else if (loaderId == 200 && venueAdapter != null) {
            venueAdapter.swapCursor(null);

        } else if (loaderId == 400 && attendeeAdapter != null) {
            attendeeAdapter.swapCursor(null);

        }
        else if (loaderId >= 300) {
            IndexWithSubtitlesAdapter adapter = indexAdapters.get(loaderId - 300);
            if (adapter != null)
                adapter.swapCursor(null);
        }
    }

    /**
     * Populate the index adapters
     */
    protected void addIndexAdapters(MergeAdapter adapter) {

        if (CONFIG.isSearchShowEventTypeCategory()) {
            // Index group names give one index section per group; otherwise the fallback below
            // creates a single section.
            indexNames = Index.getGroupNames();
        }
        else {
            indexNames = null;
        }

        // No names, just use the index header
        indexNamesFallback = indexNames == null || indexNames.length == 0;
        if (indexNamesFallback)
            indexNames = new String[]{SEMANTICS.searchIndexHeaderM()};

        indexAdapters = new ArrayList<>(indexNames.length);
        for (int i = 0; i < indexNames.length; i++) {

            // Create adapter
            IndexWithSubtitlesAdapter indexAdapter = new IndexWithSubtitlesAdapter(getActivity(), true);
            indexAdapter.setSectionIndexEnabled(false);

            indexAdapters.add(indexAdapter);
            adapter.addAdapter(indexAdapter);

        }
    }

    /**
     * Adds the venue adapter
     */
    protected void addVenueAdapter(MergeAdapter adapter) {

        // Setup venue adapter
        venueAdapter = new VenueAdapter(this);
        venueAdapter.setSectionIndexEnabled(false);

        adapter.addAdapter(venueAdapter);
    }

    /**
     * Tracks a search action
     */
    protected void trackSearch(String type, int count) {
        // Only queries longer than the minimum are tracked: with a minimum of 3, "abc" is skipped
        // and "abcd" is recorded with its type and result count.
        if (lastQuery.length() > getMinQueryLength())
            Product.getInstance()
                    .getAppComponent(AnalyticsComponent.class)
                    .getAnalyticsTrackUseCase()
                    .trackEvent(new SearchTrackEvent(lastQuery, type, count), event -> event);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and removed in onStop before super, so bus events reach this fragment only
        // between those two calls.
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        BusProvider.unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Subscribe
    public void onRegistrationStateChanged(RegistrationSession.OnRegistrationStateChanged update) {
        // Redraws only the event rows, as the other adapters are not refreshed on registration
        // changes.
        if (eventAdapters != null && !eventAdapters.isEmpty()) {
            for (BaseAdapter adp : eventAdapters) {
                adp.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onSearchTextAvailable(SearchTextAvailable update) {
        onSearchTextAvailable2(update);
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int id, String query) {
        // A blank query gets an empty loader, so every section shows no results rather than
        // running a search.
        if (TextUtils.isEmpty(query))
            return SqlCursorLoader.createEmpty(getContext());

        if (id >= 100 && id < 200) {
            String category = null;

            // A category is sent only when real group names exist: with eventNames ["A", "B"],
            // loader 101 searches category "B", while in fallback mode the category stays null.
            if (CONFIG.isSearchShowEventCategory() && !eventNamesFallback)
                category = eventNames[id - 100];

            return Search.searchEvents(getActivity(), query, filterId, category);
        }
        else if (id == 200) {
            // Venue search is called with two empty strings and only the query text.
            return Search.searchVenues(getActivity(), "", "", query);
        } else if (id == 400) {
            return Attendee.searchAttendees(getContext(), query);
        }
        else if (id >= 300) {
            String category = null;

            if (CONFIG.isSearchShowEventTypeCategory() && !indexNamesFallback)
                category = indexNames[id - 300];

            // Logged-out users get the configured exclusions. When voting is enabled, the voting
            // display type joins that list.
            String[] excluded = null;
            if (!AttendeeApi.getInstance().isLoggedIn()) {
                excluded = CONFIG.getExcludedIndexDisplayTypesNonLoggedIn();
            }

            VotingConfiguration votingConf = new VotingConfiguration();
            if (votingConf.isEnabled()) {
                String[] voting = new String[]{votingConf.getDisplayType()};
                // Logged out with exclusions ["x"] and voting type "v" gives ["x", "v"]; logged in
                // with voting gives ["v"]; with neither, excluded stays null.
                excluded = excluded == null ? voting : ArrayUtil.concat(excluded, voting);
            }

            return Search.searchIndexes(getActivity(), query, filterId, category, excluded);
        }

        // IDs below 100 match no section.
        return null;

    }

    @Override
    protected int getMinQueryLength() {
        return CONFIG.getSearchMinChar();
    }

    @Override
    protected void populateAdapter(MergeAdapter adapter) {
        // The order of these calls sets the order of sections in the merged list: events, index,
        // venues, attendees.
        if (CONFIG.isEnableEventSearch()) {
            addEventAdapters(adapter);
        }

        if (CONFIG.isEnableIndexSearch()) {
            addIndexAdapters(adapter);
        }

        if (CONFIG.isEnableVenueSearch()) {
            addVenueAdapter(adapter);
        }

        if (canShowAttendees()) {
            addAttendeeAdapter(adapter);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results that arrive while the fragment is not resumed, or null cursors, are dropped, and
        // the adapter keeps its previous cursor.
        if (!isResumed() || cursor == null)
            return;

        int loaderId = loader.getId();

        if (loaderId >= 100 && loaderId < 200) {

            // The section title combines the result count with the group name at the same position
            // as the loader offset.
            eventAdapters.get(loaderId - 100).setSectionTitle(buildResultsTitle(cursor.getCount(), eventNames[loaderId - 100]));
            eventAdapters.get(loaderId - 100).setLimited(false);
            eventAdapters.get(loaderId - 100).swapCursor(cursor);

            trackSearch("session", cursor.getCount());

        }
        else if (loaderId == 200) {

            venueAdapter.setQuery(buildResultsTitle(cursor.getCount(), SEMANTICS.searchVenueHeaderM()));
            venueAdapter.setLimited(false);
            venueAdapter.swapCursor(cursor);

            trackSearch("venue", cursor.getCount());

        } else if (loaderId == 400) {

            attendeeAdapter.setSectionKey(buildResultsTitle(cursor.getCount(), SEMANTICS.attendeeSearchHeader()));
            attendeeAdapter.swapCursor(cursor);

            trackSearch("attendee", cursor.getCount());

        } else if (loaderId >= 300) {

            // Grouping is turned off and the group key is used as the single section title for
            // this index group.
            indexAdapters.get(loaderId - 300).setGrouped(false);
            indexAdapters.get(loaderId - 300).setGroupKey(buildResultsTitle(cursor.getCount(), indexNames[loaderId - 300]));
            indexAdapters.get(loaderId - 300).setLimited(false);
            indexAdapters.get(loaderId - 300).swapCursor(cursor);

            trackSearch("entity", cursor.getCount());

        }
    }

    @Override
    protected void startSearchLoader(Bundle args) {
        // Initiate event related loaders
        if (CONFIG.isEnableEventSearch()) {
            for (int i = 0; i < eventNames.length; i++) {
                // One loader per event name: with three groups, loaders 100, 101 and 102 are
                // restarted with the same query arguments.
                LoaderManager.getInstance(this).restartLoader(i + 100, args, this);
            }
        }

        // Venue search
        if (CONFIG.isEnableVenueSearch()) {
            LoaderManager.getInstance(this).restartLoader(200, args, this);
        }

        if (CONFIG.isEnableIndexSearch()) {
            // Initiate index related loaders
            for (int i = 0; i < indexNames.length; i++) {
                LoaderManager.getInstance(this).restartLoader(i + 300, args, this);
            }
        }

        // Initiate attendee related loaders
        if (canShowAttendees() && attendeeAdapter != null) {
            LoaderManager.getInstance(this).restartLoader(400, args, this);
        }
    }

}
