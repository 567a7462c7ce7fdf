/*
 * Gives event list fragments a shared click listener that opens the tapped event. It reads the
 * serial from the row view's tag, records the list position minus header views in
 * selectedPosition, and calls openEvent to navigate to the event.
 */
package com.selbero.azimov.fragments;

import android.view.View;

import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.ReplaceInfoUtil;

public abstract class DualPaneEventList_F extends DualPaneList_F {
	
	/**
	 * click listener
	 */
	protected View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    // Serials of zero or less are ignored, so such rows neither change the selection nor
		    // open anything.
		    long serialId = EventAdapter.getItemIdFromTag(view);
            if(serialId > 0) {
            	if(getListView() != null) {
                    selectedPosition = getListView().getPositionForView(view);
                    selectedPosition -= getListView().getHeaderViewsCount();
                }
                openEvent(serialId);
            }
		}
	};
	
	//////////////////////////////////////////////
	// Methods to override
	//////////////////////////////////////////////
	
	/**
	 * Open the event
	 */
	protected void openEvent(long serialId) {
		Event event = new Event(serialId);
		ReplaceInfoUtil.navigateObject(event);
	}

}
