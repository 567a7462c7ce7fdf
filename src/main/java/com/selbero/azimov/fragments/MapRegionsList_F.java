/*
 * Shows a dialog list of map regions loaded through a cursor loader. onInitialize wraps a
 * MapRegionAdapter, which starts with no cursor, in a MergeAdapter and then starts loader 0.
 * onLoadFinished swaps the loaded cursor into that adapter and reveals the list. onLoaderReset
 * detaches the cursor again. Clicking a row dismisses the dialog.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.adapter.MapRegionAdapter;
import com.selbero.azimov.model.MapRegion;

/**
 * A list to select a region on the map
 */
public class MapRegionsList_F extends AzimovListDialog_F implements LoaderManager.LoaderCallbacks<Cursor> {

  private MapRegionAdapter mapRegionAdapter;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    getListView().setPadding(10, 10, 10, 10);

  }

  @Override
  protected void onInitialize(Bundle savedInstanceState) {
    MergeAdapter adapter = new MergeAdapter();

    getDialog().setTitle(SEMANTICS.mapsFloorplansList());

    /*
     * get the map regions
     */
    mapRegionAdapter = new MapRegionAdapter(getActivity(), null, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        getDialog().dismiss();
      }
    });

    adapter.addAdapter(mapRegionAdapter);
    setListAdapter(adapter);

    // Loader id 0 must match the only case in onCreateLoader; any other id would yield a null
    // loader.
    LoaderManager.getInstance(this).initLoader(0, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case 0:
        return MapRegion.createLoader(
            getActivity());
    }
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    // The adapter was created with a null cursor in onInitialize, so rows appear only once this
    // swap happens.
    mapRegionAdapter.swapCursor(cursor);

    // the list should be now shown.
    setListVisible(true);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // The null check covers a reset that arrives before onInitialize has created the adapter.
    if (mapRegionAdapter != null) {
      mapRegionAdapter.swapCursor(null);
    }

  }
}
