/*
 * Reads every row of the meetings table through a cursor loader and rebuilds an in-memory list of
 * meetings from the result. Callers start the load with startLoading; when it finishes,
 * onLoadFinished replaces the list and notifies the optional update listener. The rebuilt list is
 * then read through iterator. deleteExcept removes rows directly from the same user-data database.
 */
package com.selbero.azimov.controllers;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.listeners.MeetingUpdateListener;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Controller to return the meetings from the model
 */
public class MeetingController implements LoaderManager.LoaderCallbacks<Cursor> {

    // Meetings
    private List<Meeting> meetings = new ArrayList<>();

    // Listener
    private MeetingUpdateListener updateListener;

    /**
     * Quick constructor
     */
    public MeetingController() {}

    /**
     * @return the user data database instance
     */
    private SQLiteDatabase getDatabase() {
        return UserData.getInstance().getDatabase();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlQuery query = new SqlQuery();
        // The query has no WHERE clause and selects every Meeting column by name.
        query.appendRaw("Select " + DatabaseUtil.joinEnumNames(EnumSet.allOf(Meeting.Column.class)) + " from " + Meeting.tableName);
        return new SqlCursorLoader(Controller.getAppContext(), query, getDatabase());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Validate
        if ((cursor == null) || cursor.isClosed() || cursor.isAfterLast()) {
            // An empty cursor reports isAfterLast, so an empty result leaves the previous meetings
            // list and the listener untouched.
            return;
        }

        // Clear existing
        meetings.clear();

        // Create meetings
        while (cursor.moveToNext()) {
            meetings.add(new Meeting(cursor));
        }

        // The listener is optional and is called only after the list has been fully rebuilt.
        if (updateListener != null) {
            updateListener.onMeetingsUpdated();
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Ignore
    }

    /**
     * Deletes all meetings excluding the given serials
     *
     * @param serials given exclusions
     */
    public void deleteExcept(final String serials) {
        // The serials are placed into the SQL as given, e.g. "3,7" deletes every row whose _id is
        // neither 3 nor 7.
        getDatabase().delete(Meeting.tableName, "_id NOT IN (" + serials + ")", null);
    }

    /**
     * @return iterator of the meetings
     */
    public Iterator<Meeting> iterator() {
        // The iterator is over the live list, which the next non-empty load clears and refills.
        return meetings.iterator();
    }

    /**
     * Convenience method to start the loader
     */
    public void startLoading(LoaderManager loaderManager) {
        // restartLoader reuses the same loader id, so each call discards the earlier loader and
        // runs the query again.
        loaderManager.restartLoader(13, null, this);
    }

    /**
     * @param meetingUpdateListener add update listener
     */
    public void setUpdateListener(MeetingUpdateListener meetingUpdateListener) {
        this.updateListener = meetingUpdateListener;
    }
}
