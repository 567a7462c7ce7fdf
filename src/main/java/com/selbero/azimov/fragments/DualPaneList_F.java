/*
 * Serves as a base for cursor-loaded list screens: onLoadFinished swaps the new cursor into the
 * adapter and shows the list, and onLoaderReset clears the adapter's cursor. The adapter field
 * starts null, and both callbacks skip it while it is null. The fragment always reports the MASTER
 * placement and never dual pane, and takes its title from the navigation object.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;

public abstract class DualPaneList_F extends ListWithAdBanners_F implements AzimovFragment {

	/**
	 * The adapter
	 */
	protected RowAdapter adapter = null;
	
	/**
	 * selected position
	 */
	protected int selectedPosition = -1;
	
	//////////////////////////////////////////////////////
	// Loader callbacks
	//////////////////////////////////////////////////////

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

        // set to null
		if(this.getActivity() != null && !this.getActivity().isFinishing()) {
            // The cursor is cleared only while an activity is attached and not finishing.
            if(this.adapter != null) {
                // reset the collection
                this.adapter.changeCursor(null);
            }
        }

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // load the collection
        if(this.adapter != null) {
            this.adapter.changeCursor(data);
        }

        // The list is animated in only when the fragment is resumed; otherwise it appears at once.
        if (isResumed()) {
        	// make list visible
    		this.setListShown(true);
        } else {
    		// make list visible without animation
            this.setListShownNoAnimation(true);
        }

        // call super behavior
        super.onLoadFinished(loader, data);
	}

	
	//////////////////////////////////////////////
	// Dual Pane
	//////////////////////////////////////////////
    @Override
    public boolean isDualPane() {
    	return false;
    }

	//////////////////////////////////////////////
	// Arguments
	//////////////////////////////////////////////
	@Override
	public FragmentPlacement getPlacement() {
		return FragmentPlacement.MASTER;
	}

	//////////////////////////////////////////////
	// Model
	//////////////////////////////////////////////

	/**
	 * get the title of the events list
	 */
	@Override
	public CharSequence getTitle() {
		// Nav
		Nav nav = getNavigation();
		// Without a navigation object the title is an empty string.
		if(nav != null) {
			return nav.getTitle();
		}
		return "";
	}
	
}
