package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Section class created specifically for sub index group.
 */
public class SubIndexByGroupSection extends LinearAdapterSection {

    /**
     * Constructor.
     *
     * @param data    The main cursor.
     * @param view    The section view.
     * @param details The details that define this section.
     */
    public SubIndexByGroupSection(Cursor data, DetailsView view, DataObject details) {
        // Lists an index's child entries grouped.
        super(data, view, details);
    }

    /**
     * Creates the loader for the sub-index by group.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Check the data object
        if (dataObject instanceof Index) {
            return ((Index) dataObject).getGroupedChildLoader(getActivity());
        }

        // Objects that are not an index get an empty loader.
        return SqlCursorLoader.createEmpty(getContext());
    }

    /**
     * Returns a SubIndex adapter.
     */
    @Override
    protected RowAdapter createAdapter() {
        RowAdapter adapter = new IndexWithSubtitlesAdapter(
                getActivity(), true);

        // Set details mode
        adapter.setDetailsMode();

        return adapter;
    }

}
