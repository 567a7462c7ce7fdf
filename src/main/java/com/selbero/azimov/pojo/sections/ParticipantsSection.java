/*
 * Lists participants on an event or venue details page. onCreateLoader takes the event's types
 * loader or the venue's participants loader. createAdapter builds an IndexWithSubtitlesAdapter
 * that, for events, groups rows by entity name under this section's title. showsContent returns
 * false for events whatever the loader yields.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.DataObjectUtil;

public class ParticipantsSection extends LinearAdapterSection {

    public ParticipantsSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null for any type other than event or venue.
        Loader<Cursor> loader = null;

        // get the loader for the event
        if(isType(DetailsType.EVENT)) {
            loader = ((Event) dataObject).getTypesLoader(getContext());
        }

        // get the loader for the venue
        else if(isType(DetailsType.VENUE)) {

            // get the venue
            Venue venue = (Venue) dataObject;

            // get the loader
            loader = venue.getParticipantsLoader(getContext());
        }

        return loader;
    }

    @Override
    public boolean showsContent() {

        // Events report no content here before the base check runs.
        if (DataObjectUtil.isEvent(dataObject)) {
            return false;
        }

        return super.showsContent();
    }

    @Override
    protected RowAdapter createAdapter() {

        IndexWithSubtitlesAdapter adapter = null;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            adapter = new IndexWithSubtitlesAdapter(activity);
            adapter.setDetailsMode();

            // group event participants by entity name
            if (DataObjectUtil.isEvent(dataObject)) {
                adapter.prependGroupColumn("entity_name");
                adapter.setGrouped(CONFIG.isParticipantsEnableAutoheader());
                adapter.setGroupKey(this.title);
            }

            adapter.setDetailsMode();
        }

        return adapter;
    }

    @Override
    protected boolean shouldStyleViews() {
        // Opts this section out of the base class's view styling.
        return false;
    }

}
