/*
 * Lists the parents of an Index, Event or Venue on its details page. onCreateLoader returns the
 * object's parents loader for those three types and an empty loader otherwise. createAdapter picks
 * the row adapter that matches the object's type and falls back to an event adapter.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Section that shows a list with an adapter of type venue/event/index
 * based on the object
 */
public class ParentObjSection extends LinearAdapterSection {


    public ParentObjSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Any other type gets an empty loader, so the section has no rows rather than a null
        // loader.
        if (this.dataObject instanceof Index || this.dataObject instanceof Event || this.dataObject instanceof Venue) {
            return dataObject.getParentsLoader(context);
        }
        else {
            return SqlCursorLoader.createEmpty(getContext());
        }
    }

    @Override
    protected RowAdapter createAdapter() {

        RowAdapter adapter = null;

        FragmentActivity activity = getActivity();
        // Adapters need an activity; without one, null is returned.
        if (activity != null) {

            if (dataObject instanceof Index) {
                adapter = new IndexWithSubtitlesAdapter(activity);
            }
            else if (dataObject instanceof Venue) {
                adapter = new VenueAdapter(activity);
            }
            else {
                // The else covers Event and any other type; a tap reads the row id from the view's
                // tag and posts navigation to that event.
                adapter = Product.getInstance().createEventAdapter(activity, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // get the data id
                        long dataId = EventAdapter.getItemIdFromTag(v);

                        // update navigation
                        new Event(dataId).postNavigation();
                    }
                });
            }

            // Applied to whichever adapter was chosen; this is reached only when an adapter
            // exists.
            adapter.setDetailsMode();
        }

        return adapter;


    }
}
