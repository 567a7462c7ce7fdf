package com.selbero.azimov.fragments;

import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Class that shows a list of the user's favorite venues.
 */
public class Favorites_VenuesList_F extends Favorites_List_F {

    // ----------------------------- //
    // region field
    // ----------------------------- //

    /**
     * @return the title
     */
    @Override
    public CharSequence getTitle() {
        return "";
    }

    // endregion

    // ------------------------ //
    // region FavoriteChange
    // ------------------------ //

    /**
     * Listen to venue favorite changes and reload
     * the data
     *
     * @param e the change event
     */
    @Subscribe
    public void onStatusChange(FavoriteChange e) {
        // reload all the data from the loaders
        reloadData();
    }

    /**
     * Create the venues SQL cursor loader
     * subclasses must implement this method
     *
     * @return the SqlCursorLoader
     */
    @Override
    protected SqlCursorLoader createCursorLoader() {
        Bundle args = getArguments();
        // Arguments must be set, otherwise this line throws. A missing "type" array is passed on
        // to the loader as null.
        String[] venues = args.getStringArray("type");
        String whereClause = VenueFavorites.getLegacyMigrationSql();
        return VenueFavorites.createVenueLoader(getActivity(), whereClause, venues);
    }

    // endregion

    // ----------------------------- //
    // region loaders and creation
    // ----------------------------- //

    @Override
    public void loadContent() {
        // base
        super.loadContent();
        // create the adapter
        VenueAdapter adapter = (VenueAdapter) (this.adapter = new VenueAdapter(this));
        // Assumes mergeAdapter exists once super.loadContent has returned.
        mergeAdapter.addAdapter(adapter);
        // setup the loaders
        updateListVisibility(false);
        // The list stays hidden until the venue loader delivers.
        reloadLoaders();
    }
    // endregion

}
