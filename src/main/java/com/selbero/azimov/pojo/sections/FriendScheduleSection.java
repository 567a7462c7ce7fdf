/*
 * Lists the events in an attendee's shared schedule. The loader comes from ShareMyScheduleStore
 * for the data object cast to Attendee, rows are shown by an EventAdapter grouped by date, and
 * tapping a row opens that event. With no rows, a padded text view shows the empty-schedule
 * message. The section attaches only when schedule sharing is enabled and the store holds a
 * schedule for this attendee, and it reports itself as not enabled.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.view.AzimovTextView;

/**
 *
 * @brief Shows a section indicating the friend of schedule of an attendee
 * <p>
 */
public class FriendScheduleSection extends LinearAdapterSection {
    private View.OnClickListener eventClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The event id comes from the tapped row's tag set by EventAdapter; an Event built
            // from just that id posts the navigation.
            final long eventId = EventAdapter.getItemIdFromTag(v);
            (new Event(eventId)).postNavigation();
        }
    };

    /**
     * Create the FriendScheduleSection
     */
    public FriendScheduleSection(final Cursor c, final DetailsView detailsView, final DataObject event) {
        super(c, detailsView, event);
    }

    // getter helper
    private Attendee getAttendee() {
        // Both the loader and getStatus rely on this cast, so the data object must be an Attendee.
        return (Attendee)this.dataObject;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int arg0, final Bundle arg1) {
        return ShareMyScheduleStore.getInstance().createLoader(this.getAttendee());
    }

    @Override
    protected View getEmptyView() {
        final TextView emptyView = new AzimovTextView(this.context);
        emptyView.setPadding(5, 5, 5, 5);
        emptyView.setText(SEMANTICS.detailsFriendScheduleEmptyMessage());
        return emptyView;
    }

    @Override
    protected RowAdapter createAdapter() {
        // Returns no adapter when the activity is gone.
        final FragmentActivity activity = getActivity();
        EventAdapter eventAdapter = null;
        if(activity != null) {
            eventAdapter = new EventAdapter(activity, null,
                    this.eventClickListener);
            eventAdapter.setSectionByDate(true);
        }

        return eventAdapter;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public Status getStatus() {
        // Both conditions are checked again on every getStatus call; if either fails the section
        // is NOT_ATTACHED.
        if (Product.getInstance().createShareScheduleSource().isEnabled() &&
                ShareMyScheduleStore.getInstance().hasSchedule(this.getAttendee())) {
            return super.getStatus();
        } else {
            return Status.NOT_ATTACHED;
        }
    }
}
