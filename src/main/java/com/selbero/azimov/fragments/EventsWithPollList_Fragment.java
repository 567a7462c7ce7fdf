/*
 * Lists only events that have live polls. onCreate restores saved serials and asks SessionLiveApi
 * for poll session keys, using a status taken from the Nav. The callback turns the keys that parse
 * to an Event into event serials, then restarts the loader on the main thread. onCreateLoader
 * queries those serials sorted by start time, or returns an empty loader while there are none.
 * Section headers are off, opening an event goes to its live-polls tab, and the serial list
 * survives through the instance state bundle.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.DetailsDisplayTab;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;

/**
 * Loads events with polls
 *
 */
public class EventsWithPollList_Fragment extends EventList_Activity_Fragment {

    /**
     * Serial list of events with polls
     */
    private ArrayList<Long> eventsWithPollSerials = new ArrayList<>();

    /**
     * Loads the events with polls
     */
    private void loadPollEvents() {
        SessionLiveApi.getInstance().fetchSessionsWithPolls(getPollStatus(), new OnFinishResultListener<ArrayList<String>>() {
            @Override
            public void onFinish(Boolean aBoolean, ArrayList<String> pollSessionKeys) {
                // The list is cleared before the result is read, so a failed fetch or a null key
                // list leaves it empty and the reload shows no events.
                eventsWithPollSerials.clear();

                if ((aBoolean != null) && aBoolean && (pollSessionKeys != null)) {
                    for (String sessionKey : pollSessionKeys) {
                        // Keys that do not parse to an Event are skipped.
                        DataObject eventObj = SessionLiveApi.parseSessionKey(sessionKey);
                        if (eventObj instanceof Event) {
                            eventsWithPollSerials.add(eventObj.getSerial());
                        }
                    }
                }
                // The reload is posted through Util.runOnMainThread, so restartLoader runs on the
                // main thread whatever thread delivers the callback.
                Util.runOnMainThread(() -> reloadEvents());
            }

            private void reloadEvents() {
                // reload the list
                initLoader();
            }
        });
    }

    /**
     * Get the poll status parameter
     */
    private String getPollStatus() {
        Nav nav = getNav();
        String status = nav.getString("status");
        // Falls back to the URI's last path segment. For "status=closed", substring(7) drops the
        // seven characters of "status=" and yields "closed".
        if (TextUtils.isEmpty(status) && nav.toAndroidUri().getLastPathSegment().startsWith("status=")) {
            status = nav.toAndroidUri().getLastPathSegment().substring(7);
        }
        if (TextUtils.isEmpty(status)) {
            status = "open";
        }
        return status;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // We have nothing
        if (eventsWithPollSerials.isEmpty()) {
            // The loader id is ignored here. An empty serial list yields an empty loader instead
            // of an unfiltered query.
            return SqlCursorLoader.createEmpty(getContext());
        }

        EventsQueryBuilder builder = new EventsQueryBuilder();

        // only events with polls
        builder.setSerialCollection(eventsWithPollSerials);

        // always sort by start time
        builder.setOrderBy("event.time_start");

        // never use child links
        builder.setSkipChildLinks(true);

        return builder.newCursorLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // re-load
        if ((savedInstanceState != null) && savedInstanceState.containsKey("ARG_SERIALS_EVENTS_WITH_POLL")) {
            // The restored serials fill the list only until the fetch below clears and refills it.
            eventsWithPollSerials = ArrayUtil.toLongList(savedInstanceState.getLongArray("ARG_SERIALS_EVENTS_WITH_POLL"));
        }

        // get the items
        loadPollEvents();
    }

    @Override
    protected void openEvent(long id) {
        // Get the event and open it
        Event event = new Event(id);
        final Nav nav = new Nav(event);
        // The tab is the one DetailsDisplayTab finds for the SESSION_LIVE_POLLS style, passed as a
        // string.
        nav.setTab(Long.toString(DetailsDisplayTab.findTabForStyle(event, DetailsDisplay.EStyle.SESSION_LIVE_POLLS)));
        ReplaceInfoUtil.openNav(nav);
    }

    @Override
    protected void addSectionHeader() {
        // do nothing
    }

    @Override
    protected Boolean getShowHeaders() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as a long array so onCreate can restore it.
        outState.putLongArray("ARG_SERIALS_EVENTS_WITH_POLL", ArrayUtil.toLongArray(eventsWithPollSerials));
        super.onSaveInstanceState(outState);
    }
}
