/*
 * Lists the sub-venues of a venue in a linear list section, using a venue row adapter. When the
 * section's object is a venue, the venue itself supplies the cursor loader; for any other object
 * the list is fed an empty loader.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.SqlCursorLoader;

public class SubVenuesSection extends LinearAdapterSection {

    public SubVenuesSection(Cursor event, DetailsView detailsView, DataObject dataObject) {
        super(event, detailsView, dataObject);
    }

    @Override
    protected RowAdapter createAdapter() {
        return new VenueAdapter(getActivity());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // A non-venue object gets an empty cursor instead of a failed cast, so the section renders
        // with no rows.
        if (!(dataObject instanceof Venue)) {
            return SqlCursorLoader.createEmpty(context);
        }

        return ((Venue) dataObject).getLoader(getActivity());
    }
}
