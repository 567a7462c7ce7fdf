/*
 * Lists the tickets of an event in a linear list section through a ticket row adapter that also
 * receives the section's object. For the event details type, the loader comes from the event; for
 * any other type, onCreateLoader returns null.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.TicketAdapter;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

public class TicketsSection extends LinearAdapterSection {

    public TicketsSection(Cursor event, DetailsView detailsView, DataObject dataObject) {
        super(event, detailsView, dataObject);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The cast relies on the EVENT details type meaning that dataObject is an Event.
        if (isType(DetailsType.EVENT)) {
            Event e = (Event) this.dataObject;

            return e.getTicketsLoader(getContext());
        }

        return null;
    }


    @Override
    protected RowAdapter createAdapter() {
        // The adapter receives the data object as well as the activity, so rows can refer back to
        // the event.
        return new TicketAdapter(getActivity(), dataObject);
    }
}
