/*
 * Lists favorited attendees within the shared Favorites_List_F flow. loadContent shows the empty
 * state when AttendeeApi reports no database attendee. Otherwise it adds an AttendeeAdapter to
 * mergeAdapter and reloads the loaders, which take their cursor from createCursorLoader. Any
 * FavoriteChange event reloads the list.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

/** A list of users
*****************************************************************************
*/
public class Favorites_AttendeesList_F
    extends Favorites_List_F
 {
     
/* ****************************************************************************/
// Overrides
/* ****************************************************************************/
     
    /** {@inheritDoc}
     * 
     * @return 
     */
    @Override
    protected SqlCursorLoader createCursorLoader()
    {
        String columns = AttendeeFavorites.getLegacyColumns();
        
        Bundle args = getArguments();
        
        // Pager-created fragments always carry arguments and query by the "type" display types; a
        // fragment with no arguments queries by serials instead.
        if (args != null)
        {           
            String[] types = args.getStringArray("type");
            
            return Attendee.queryByDisplayTypes(getActivity(), columns, types);
        }
        else
        {
            return Attendee.queryBySerials(getActivity(), columns);
        }
    }

    /** {@inheritDoc}
     * 
     * @return 
     */
    @Override
    public CharSequence getTitle()
    {
        // The title comes from SEMANTICS rather than from a string resource.
        return SEMANTICS.titleListFavoritesAttendee();
    }

    /** {@inheritDoc}
     * 
     */
    @Override
    public void loadContent()
    {
        super.loadContent();

        // set the empty state
        if(!AttendeeApi.getInstance().hasDatabaseAttendee())
        {
            updateListVisibility(true);
            showEmptyState();
            return;
        }

        adapter = new AttendeeAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag holds the attendee id as a Long; rows with ids of 0 or below
                // ignore clicks.
                long attendee_id = (Long) v.getTag();
                if (attendee_id > 0) {
                    // Header rows are subtracted so selectedPosition indexes adapter rows; a row
                    // at list position 3 with one header gives 2.
                    selectedPosition = getListView().getPositionForView(v);
                    selectedPosition -= getListView().getHeaderViewsCount();
                    ReplaceInfoUtil.navigateObject(new Attendee(attendee_id));
                }
            }
        });

        mergeAdapter.addAdapter(adapter);

        updateListVisibility(false);
        // The adapter must be in mergeAdapter before the loaders deliver cursors.
        reloadLoaders();
    }
    
/* ****************************************************************************/
// Event Listeners
/* ****************************************************************************/
    
    /** Reloads the list when a favorite changes
     * 
     * @param e 
     */
    @Subscribe
    public void onStatusChange(FavoriteChange e)
    {
        // Any favorite change reloads the list, even one for another object type.
        reloadData();
    }
   
/* ****************************************************************************/
     
}
