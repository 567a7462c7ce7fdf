package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.SponsorAdapter;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Section class for Sponsor list under the details.
 */
public class SponsorSection extends LinearAdapterSection {

    /**
     * Constructor.
     *
     * @param data    The main cursor.
     * @param view    The section view.
     * @param details The details that define this section.
     */
    public SponsorSection(Cursor data, DetailsView view, DataObject details) {
        // Lists the sponsors of an event or index.
        super(data, view, details);
    }

    /****************************
     * Overridden methods
     ****************************/

    /**
     * Create the new loader to load the specific data that this section
     * needs to display
     *
     * @param arg1 id
     * @param arg2 bundle
     * @return the new loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg1, Bundle arg2) {
        // An empty loader is the default for other types or when there is no activity.
        SqlCursorLoader loader = SqlCursorLoader.createEmpty(getContext());
        FragmentActivity activity = getActivity();

        if (activity != null) {
            if (isType(DetailsType.EVENT)) {
                loader = ((Event) dataObject).getSponsorsLoader(activity);
            } else if (isType(DetailsType.INDEX)) {
                loader = ((Index) dataObject).createSponsorsLoader(activity);
            }
        }

        return loader;
    }

    /**
     * Create the adapter
     *
     * @return the adapter
     */
    @Override
    protected RowAdapter createAdapter() {
        RowAdapter adapter = null;

        // With no activity the adapter is null.
        if (getActivity() != null) {
            adapter = new SponsorAdapter(getActivity());
            adapter.setDetailsMode();
        }

        return adapter;
    }
}
