package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;

/**
 * Section class created specifically for sub events under the details.
 */
public class SubEventSection extends LinearAdapterSection {

    /**
     * Constructor.
     *
     * @param data    The main cursor.
     * @param view    The section view.
     * @param details The details that define this section.
     */
    public SubEventSection(Cursor data, DetailsView view, DataObject details) {
        // Lists the child events of an event.
        super(data, view, details);
    }

    /****************************
     * Overridden methods
     ****************************/

    /**
     * Creates the loader for the sub events.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Only events have child events.
        if (dataObject instanceof Event) {
            return ((Event) dataObject).getChildEventsLoader(getActivity());
        }

        return null;
    }

    /**
     * Returns a SubEvent adapter.
     */
    @Override
    protected RowAdapter createAdapter() {
        EventAdapter adapter = Product.getInstance().createEventAdapter(getActivity(), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row opens the event whose id is in its tag.
                EventObj.updateEventInfo(EventAdapter.getItemIdFromTag(v));
            }
        });

        // Rows use the compact time format.
        adapter.setCompactTime(true);

        return adapter;
    }
}
