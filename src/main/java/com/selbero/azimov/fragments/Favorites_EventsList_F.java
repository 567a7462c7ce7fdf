/*
 * Shows favorite events as an agenda list sectioned by date, using an adapter that Product creates
 * and a loader built from the "type" argument. The ignoreNextReload flag decides whether a
 * finished load scrolls to the current event. It starts true, so the first load scrolls.
 * reloadData clears it, so a bus-triggered reload keeps the user's position and then sets the flag
 * back to true. configureAdapters lets subclasses put adapters into the merge adapter ahead of the
 * events adapter.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.OnAgendaObjCalendarChanged;
import com.selbero.azimov.pojo.OnAgendaObjReminderChanged;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.SqlCursorLoader;

public class Favorites_EventsList_F 
    extends Favorites_List_F
 {
     /**
      * When true, the next finished load jumps to the current event; reloadData sets it false for
      * one load.
      */
     protected boolean ignoreNextReload = true;

     protected View.OnClickListener onItemClickListener =
        new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ListView l = getListView();
            // The event id comes from the row tag; clicks with no valid id, or before the list
            // exists, do nothing.
            long event_id = EventAdapter.getItemIdFromTag(v);

            if (event_id > 0 && l != null)
            {
                selectedPosition = l.getPositionForView(v);
                selectedPosition -= l.getHeaderViewsCount();
                // Header rows are subtracted so the saved position indexes the events adapter.
                new Event(event_id).postNavigation();
            }            
        }
    };
   
/* ****************************************************************************/
// Overrides
/* ****************************************************************************/  

    /** Return the empty drawable
     * 
     * @return 
     */
    @Override
    public Drawable getEmptyDrawable()
    {
        Theme.DrawableBuilder b = Theme.DrawableBuilder.create(getContext());

        b.setResource(R.drawable.k);

        Drawable d =
            b.build();

        return d;
    }

    /** {@inheritDoc}
     * 
     * @param loader
     * @param data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        super.onLoadFinished(loader, data);

        if (ignoreNextReload)
        {
            // notification of a reload
            int position = Event.findCurrentPosition(data);

            // The offset counts rows of the merge adapter's other adapters, added earlier through
            // configureAdapters; 13 total rows against 10 event rows gives 3, so cursor position 4
            // is selected at 7.
            int offset = getListView().getAdapter().getCount() - adapter.getCount();

            setSelection(position + offset);

        }
        else
        {
            // Skips the scroll for this one load, then restores the flag so later loads scroll
            // again.
            ignoreNextReload = true;
        }
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    /** {@inheritDoc}
     * 
     * @return 
     */
    @Override
    protected SqlCursorLoader createCursorLoader()
    {
        // Expects the arguments that the pager adapter sets; a fragment created without them fails
        // here.
        String[] types = getArguments().getStringArray("type");

        return
            EventFavorites.getFavoritesLoader(
                Controller.getAppContext(), types);
    }

    /** {@inheritDoc}
     * 
     */
    @Override
    protected void reloadData()
    {
        ignoreNextReload = false;
        super.reloadData();
    }

    /** {@inheritDoc}
     * 
     */
    @Override
    public void loadContent()
    {
        super.loadContent();

        // Runs before the events adapter is added, so any adapters a subclass adds appear above
        // the events.
        configureAdapters(mergeAdapter);

        // The click listener is passed in so taps open the event and record selectedPosition.
        adapter =
            Product.getInstance().createFavoritesEventsAdapter(getActivity(), 
                null, this.onItemClickListener);

        ((EventAdapter)adapter).enableAgenda();
        ((EventAdapter)adapter).setSectionByDate(true);
        ((EventAdapter)adapter).setCompactTime(false);
        mergeAdapter.addAdapter(adapter);

        updateListVisibility(false);
        reloadLoaders();
    }
    
    protected void configureAdapters(MergeAdapter adapter)
    {
        // hook for subclasses
    }

/* ****************************************************************************/
// Event Listeners
/* ****************************************************************************/
    
    /** Event notification for a calendar change
     * 
     * @param e 
     */
    @Subscribe
    public void onCalendarChange(OnAgendaObjCalendarChanged e)
    {
        // Calendar changes reload the list through reloadData, keeping the current scroll
        // position.
        reloadData();
    }

    /** Respond to a change
     * 
     * @param e 
     */
    @Subscribe
    public void onRegistrationStateChanged(
        RegistrationSession.OnRegistrationStateChanged e)
    {
        // A registration change only redraws the rows; the data is not reloaded and no scroll
        // follows.
        adapter.notifyDataSetChanged();
    }

    /** Event notification for a reminder change
     * 
     * @param e 
     */
    @Subscribe
    public void onReminderChange(OnAgendaObjReminderChanged e)
    {
        // Reminder changes reload the list the same way, without jumping to the current event.
        reloadData();
    }
    
    /** Reloads the list when a favorite changes
     * 
     * @param e 
     */
    @Subscribe
    public void onStatusChange(FavoriteChange e)
    {
        // Favorite changes also reload without jumping to the current event.
        reloadData();
    }    
     
/* ****************************************************************************/
     
}
