package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Displays a list of objects the user has saved a personal note for
 */
public class Favorites_NotesList_F extends Favorites_List_F {

    // ----------------------------- //
    // region private fields
    // ----------------------------- //

    /**
     * Indexed adapter
     */
    private IndexWithSubtitlesAdapter indexAdapter;
    /**
     * Event adapter
     */
    private EventAdapter eventAdapter;
    /**
     * Venue adapter
     */
    private VenueAdapter venueAdapter;
    /**
     * Attendee adapter
     */
    private AttendeeAdapter attendeeAdapter;
    /**
     * The loader manager
     */
    private LoaderManager loaderManager;
    /**
     * Types from the arguments
     */
    private String[] types = new String[]{};
    /**
     * Pending loader bits
     */
    private int pendingLoaders = 0;
    /**
     * Has data from any of the sub loaders
     */
    private boolean hasData = false;

    // endregion

    // ----------------------------- //
    // region list loaders
    // ----------------------------- //

    /**
     * We overwrite the onCreateLoader method as we need to build on notes
     * across our sources
     *
     * @param id   the loader id
     * @param args optional arguments
     * @return the loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // create the loader for the given type
        switch (id) {
            // Loader ids are single bits (1, 2, 4, 8) so that each id is also its flag in
            // pendingLoaders. Unknown ids get an empty loader rather than null.
            case 1:
                return NoteFavorites.getEventNotesLoader(getActivity(), types);
            case 2:
                return NoteFavorites.getEventTypeNotesLoader(getActivity(), types);
            case 4:
                return NoteFavorites.getVenueNotesLoader(getActivity(), types);
            case 8:
                return NoteFavorites.getAttendeeNotesLoader(getActivity(), types);
        }
        // otherwise
        return SqlCursorLoader.createEmpty(getContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // determine which adapter we should notify
        // of this change
        switch (loader.getId()) {
            // XOR clears the bit that reloadLoaders set. Each requested loader must report once
            // per reload for pendingLoaders to reach 0.
            case 1:
                eventAdapter.swapCursor(cursor);
                pendingLoaders = pendingLoaders ^ 0x1;
                break;
            case 2:
                indexAdapter.swapCursor(cursor);
                pendingLoaders = pendingLoaders ^ 0x2;
                break;
            case 4:
                venueAdapter.swapCursor(cursor);
                pendingLoaders = pendingLoaders ^ 0x4;
                break;
            case 8:
                // The attendee cursor is used only when an attendee adapter exists; its bit is
                // cleared either way.
                if (attendeeAdapter != null) {
                    attendeeAdapter.swapCursor(cursor);
                }
                pendingLoaders = pendingLoaders ^ 0x8;
                break;
        }
        // if we have data
        hasData |= cursor != null && cursor.getCount() > 0;
        // and have no more pending loaders
        // show the list
        if (pendingLoaders == 0) {
            // finalize the adapter
            setListAdapter(mergeAdapter);
            // show the list
            updateListVisibility(true);
            // update the empty state
            updateEmptyState(hasData);
        }
    }

    // endregion

    // ----------------------------- //
    // region creation and destruction
    // ----------------------------- //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here; reloadLoaders dereferences it, so it must not run before onCreate.
        loaderManager = LoaderManager.getInstance(this);
    }

    /**
     * Load content from the backing adapters
     */
    @Override
    protected void reloadLoaders() {
        // init
        hasData = false;
        // Example: with attendees enabled all four loaders are requested and pendingLoaders
        // becomes 0x1|0x2|0x4|0x8 = 15. Each finished loader clears one bit, and the merged list
        // is shown once it reaches 0.
        pendingLoaders = 0;
        // if we will be loading we must wait for each of the
        // loaders to return before going back to a normal state
        if (isResumed()) {
            loaderManager.restartLoader(1, null, this);
            // Each bit is set right after its loader is requested, so the flag set matches exactly
            // the loaders asked for.
            pendingLoaders = pendingLoaders | 0x1;
            loaderManager.restartLoader(2, null, this);
            pendingLoaders = pendingLoaders | 0x2;
            loaderManager.restartLoader(4, null, this);
            pendingLoaders = pendingLoaders | 0x4;
            // if we have support for attendees
            if (isAttendeeSectionEnabled()) {
                loaderManager.restartLoader(8, null, this);
                pendingLoaders = pendingLoaders | 0x8;
            }
        }
    }

    /**
     * Check if we support attendees
     *
     * @return true if we support attendees
     */
    public boolean isAttendeeSectionEnabled() {
        // get an attendee provider instane
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // check if we have attendee support
        return attendeeApi.isReady() && attendeeApi.canListAttendees();
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload the loaders if we are setup
        if (mergeAdapter != null) {
            // Reloads only after loadContent has built the adapters, because onLoadFinished calls
            // setCursor on them.
            reloadLoaders();
        }
    }

    @Override
    public void loadContent() {
        // The adapters are built once. Later calls only reload. If the arguments lack "type",
        // getStringArray yields null and that null is passed to the note loaders.
        if (mergeAdapter == null) {
            Bundle args = getArguments();
            if (args != null) {
                types = args.getStringArray("type");
            }
            // the merged adapters
            mergeAdapter = new MergeAdapter();
            // setup the event adapter
            eventAdapter = Product.getInstance().createFavoritesEventsAdapter(getActivity(), null, (v) -> {
                // The row tag carries the event id used to replace the info pane.
                long id = EventAdapter.getItemIdFromTag(v);
                // attempt to replace the entry info fragment with the an entry info
                // for the given id
                ReplaceInfoUtil.navigateObject(new Event(id));
            });
            eventAdapter.setSectionByDate(true);
            eventAdapter.setCompactTime(false);
            // The order of addAdapter calls fixes the section order in the merged list: events,
            // index, venues, then attendees.
            mergeAdapter.addAdapter(eventAdapter);
            // setup the index adapter
            indexAdapter = new IndexWithSubtitlesAdapter(getActivity(), true);
            if (CONFIG.isFavNotesIndexUseDefaultHeader()) {
                indexAdapter.setGrouped(false);
                indexAdapter.setGroupKey(SEMANTICS.searchIndexHeaderM());
            } else {
                indexAdapter.setGrouped(CONFIG.isFavoritesIndexShowAutoHeader());
                indexAdapter.setShowSectionHeaders(CONFIG.isFavoritesIndexShowTierHeader());
            }
            mergeAdapter.addAdapter(indexAdapter);
            // setup the venue adapter
            venueAdapter = new VenueAdapter(this);
            venueAdapter.setQuery(SEMANTICS.searchVenueHeaderM());
            mergeAdapter.addAdapter(venueAdapter);
            // if we support attendees
            if (isAttendeeSectionEnabled()) {
                // The attendee section is added only if enabled at first load. It is appended
                // after the venues.
                ensureAttendeeAdapter();
            }
            // finalize the adapter
            setListAdapter(mergeAdapter);
            // show the fragment list as empty
            updateListVisibility(false);
        }

        // (re)load content
        reloadLoaders();
    }

    /**
     * Make sure we have an attendee adapter.
     */
    private void ensureAttendeeAdapter() {
        // The guard keeps the attendee adapter from being added to mergeAdapter twice.
        if (attendeeAdapter == null) {
            attendeeAdapter = new AttendeeAdapter(getActivity());
            attendeeAdapter.setSectionKey(SEMANTICS.attendeeListAttendeesTitle());
            mergeAdapter.addAdapter(attendeeAdapter);
        }
    }
    // endregion

    // ------------------------ //
    // region note management events
    // ------------------------ //

    /**
     * Listen to note changes and update the matching adapter
     *
     * @param e the change event
     */
    @Subscribe
    public void onNoteChanged(NoteFavorites.OnNoteChanged e) {
        // reload all the data from the loaders
        reloadLoaders();
    }

    @Override
    public String getEmptyTitle() {
        return SEMANTICS.notesEmptySubtitle();
    }

    @Override
    public String getEmptyMessage() {
        return SEMANTICS.notesEmptyTitle();
    }
    // endregion

    // ------------------------ //
    // region registration listener
    // ------------------------ //

    /**
     * We have to make sure the list is updated on
     * registration status changes.
     * @param event the event.
     */
    @Subscribe
    public void onRegistrationStateChanged(RegistrationSession.OnRegistrationStateChanged event) {
        if (eventAdapter != null) {
            // Only redraws the existing event rows; no loader is restarted.
            eventAdapter.notifyDataSetChanged();
        }
    }

    // ------------------------ //
    // region FavoriteChange
    // ------------------------ //

    /**
     * Listen to favorite changes and reload the data
     *
     * @param e the change event
     */
    @Subscribe
    public void onStatusChange(FavoriteChange e) {
        // reload all the data from the loaders
        reloadData();
    }
    // endregion

    @Override
    public Drawable getEmptyDrawable() {
        // No icon for notes. Since getEmptyViewIcon delegates here, the login empty view has no
        // icon either.
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    protected SqlCursorLoader createCursorLoader() {
        // The base single-cursor path is not used, because onCreateLoader and reloadLoaders are
        // overridden with the four note loaders.
        return null;
    }
}
