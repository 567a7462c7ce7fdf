package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.DataExtensionAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;

/**
 * A detail section showing the rows of one data extension of the object (details_display column
 * 3 names the extension key), in the row style of the section.
 */
public class DataExtensionSection extends LinearAdapterSection {

    protected final String keyName;

    public DataExtensionSection(final Cursor c, final DetailsView detailsView, final DataObject event) {
        super(c, detailsView, event);
        this.keyName = c.getString(3);
    }

    /**
     * @return the key of the data extension this section shows
     */
    public String getDataExtensionKey() {
        return keyName;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        return dataObject.getExtensionLoader(keyName);
    }

    @Override
    protected RowAdapter createAdapter() {
        return createDataAdapter();
    }

    /**
     * @return the adapter of the extension's rows, null without an activity
     */
    protected DataExtensionAdapter createDataAdapter() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return new DataExtensionAdapter(activity, null,
                this.title, this.style, false, this.keyName, this.styleOptions, this.dataObject);
    }
}
