/*
 * Lists items related to an event or venue on its details page. The loader comes straight from the
 * object's related loader. createAdapter chooses an event adapter with compact times or a venue
 * adapter, based on the object's type.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Venue;

/**
 * Shows related items to the data type (event, venue)
 */
public class RelatedSection extends LinearAdapterSection {


    public RelatedSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }


    /**
     * No type check is made; the data object supplies the related loader itself.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // get the loader from the object
        return dataObject.getRelatedLoader(context);
    }


    @Override
    protected RowAdapter createAdapter() {

        RowAdapter adapter = null;

        FragmentActivity activity = getActivity();
        if (activity != null) {

            // For any type other than Event or Venue, or when there is no activity, the adapter
            // stays null.
            if (dataObject instanceof Event) {

                // create the adapter
                EventAdapter eventAdapter = Product.getInstance().createEventAdapter(activity, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // get the data id
                        long dataId = EventAdapter.getItemIdFromTag(v);

                        // update navigation
                        EventObj.updateEventInfo(dataId);

                    }
                });

                // set compact time display
                eventAdapter.setCompactTime(true);

                adapter = eventAdapter;

            }
            else if (dataObject instanceof Venue) {
                adapter = new VenueAdapter(activity);
            }
        }

        return adapter;


    }
}
