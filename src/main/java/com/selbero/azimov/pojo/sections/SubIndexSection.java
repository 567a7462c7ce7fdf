package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;

/**
 * Section class created specifically for sub index under the details.
 */
public class SubIndexSection extends LinearAdapterSection {

    /**
     * Constructor.
     *
     * @param data    The main cursor.
     * @param view    The section view.
     * @param details The details that define this section.
     */
    public SubIndexSection(Cursor data, DetailsView view, DataObject details) {
        // Lists child indexes of an index, or the indexes linked to a venue.
        super(data, view, details);
    }


    /****************************
     * Overridden methods
     ****************************/

    /**
     * Creates the loader for the sub-index.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Index and venue details use different loaders for their index rows.
        if ((dataObject instanceof Index)) {
            return ((Index) dataObject).getChildLoader(getContext());
        } else if (dataObject instanceof Venue) {
            return ((Venue) dataObject).getParticipantsLoader(getContext());
        }

        return null;
    }

    /**
     * Returns a SubIndex adapter.
     */
    @Override
    protected RowAdapter createAdapter() {
        RowAdapter a = new IndexWithSubtitlesAdapter(getActivity());

        // Details mode is set before the adapter is handed to the section.
        a.setDetailsMode();

        return a;
    }

}
