/*
 * Shows the events linked to the details object (a venue, event or index) in a ShowAllLayout,
 * passing the layout a count of past rows to hide. createView builds the layout, picks an adapter
 * by details type and starts the loader only when an adapter exists. onCreateLoader picks the
 * query by the same type. onLoadFinished counts past and future rows, gives the cursor to the
 * adapter and rebuilds the layout. A row click opens its event, or for event details (and index
 * details when the config flag is on) opens the venue whose serial is in the row's tag. The
 * section registers on the Otto bus in onCreate and redraws when the registration state changes.
 */
package com.selbero.azimov.pojo.sections;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventDetailEventAdapter;
import com.selbero.azimov.adapter.VenueDetailEventAdapter;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.ShowMoreViewCreator;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.view.ShowAllLayout;

import java.util.Date;

public class ScheduleSection extends DetailsSectionImpl implements LifeCycleObserver {

    /**
     * The adapter
     */
    private EventAdapter adapter;

    /**
     * The click listener
     */
    protected View.OnClickListener clickListener = view -> onItemClick(view);

    /**
     * Row count of the last cursor read by updateCounts, passed to the layout as the total number
     * of items.
     */
    private int cursorCount = 0;

    /**
     * Number of past rows the layout is told to hide. It is reset to zero on each count, so it
     * stays zero when no row is past.
     */
    private int hiddenCount = 0;

    public ScheduleSection(Cursor cursor, DetailsView detailsView, DataObject details) {
        super(cursor, detailsView, details);
    }

    /**
     * Create the adapter
     */
    private void createAdapter() {
        // Without an activity the adapter stays null. createView then skips the loader, and
        // populateLayout returns early.
        FragmentActivity activity = getActivity();

        if (activity != null) {
            // Venue details use a fixed adapter class. The other types get their adapter from the
            // Product singleton, and the index adapter also receives the data object.
            if (isType(DetailsType.VENUE)) {
                adapter = new VenueDetailEventAdapter(activity, clickListener);
            } else if (isType(DetailsType.EVENT)) {
                adapter = Product.getInstance().createEventDetailAdapter(activity, clickListener);
            } else if (isType(DetailsType.INDEX)) {
                adapter = Product.getInstance().createIndexDetailAdapter(activity, dataObject,
                        clickListener);
            } else {
                adapter = Product.getInstance().createDetailEventAdapter(activity, clickListener);
            }
        }
    }

    /**
     * On view item click
     *
     * @param v the view
     */
    private void onItemClick(View v) {
        // Check the details type
        if (!isType(DetailsType.EVENT) && !(isType(DetailsType.INDEX) && CONFIG.isIndexScheduleSectionFallthroughToVenue())) {
            // Taken for every type but EVENT, and for INDEX unless the config fallthrough flag is
            // on. Here the row's tag resolves to the event to show.
            EventObj.updateEventInfo(EventAdapter.getItemIdFromTag(v));
        } else {
            // Stays -1 when the tag is missing, is neither a Long nor an Integer, or is not
            // positive. The tag is checked in both boxed forms.
            long venueSerial = -1;

            // Get the view tag
            Object tag = v.getTag();
            if (tag instanceof Long) {
                long serial = (long) tag;
                if (serial > 0) {
                    venueSerial = serial;
                }
            } else if (tag instanceof Integer) {
                int serial = (int) tag;
                if (serial > 0) {
                    venueSerial = serial;
                }
            }

            // Load the venue
            DataObject details = new Venue(venueSerial);

            // If the Venue built from the serial reports no serial, a snackbar is shown instead of
            // navigating.
            if (!details.hasSerial()) {
                IActionableAlertBuilder builder = AlertUtil.createSnackbarForView(v);
                builder.setMessageResource(R.string.venue_unavailable);
                builder.show();
            } else {
                ReplaceInfoUtil.navigateObject(details);
            }
        }
    }

    /**
     * Register the bus
     */
    private void subscribeToBus() {
        // Called from onCreate through Util.runOnMainThread, so registration happens on the main
        // thread.
        BusProvider.register(this);
    }

    /**
     * Update the counts
     *
     * @param cursor the cursor
     */
    private void updateCounts(Cursor cursor) {
        // The count is read before the loop walks the cursor to its end. That walk is why
        // onLoadFinished skips cursors that are not before the first row.
        cursorCount = cursor.getCount();
        // Holds the first venue serial seen; 0 means none has been read yet.
        long venueRefresh = 0;
        boolean showVenues = false;

        int pastCount = 0;
        int futureCount = 0;

        while (cursor.moveToNext()) {
            // Check for past
            String endTime = cursor.getString(Event.getProjection().indexOf("event.time_stop"));
            // Events without a stop time are judged by their start time instead.
            if (TextUtils.isEmpty(endTime)) {
                endTime = cursor.getString(Event.getProjection().indexOf("event.time_start"));
            }

            DateUtil.DateBuilder builder = DateUtil.DateBuilder.fromUtc(endTime);
            Date date = builder.getDate();

            // Update counts
            if (date != null && date.before(DateUtil.now())) {
                // Only a parsed date earlier than now counts as past. A row whose date cannot be
                // parsed falls through to the future count.
                pastCount++;
            } else {
                futureCount++;
            }

            // A single event always shows its venue
            if (cursor.getCount() == 1) {
                // With exactly one row, the venue is always shown.
                showVenues = true;
            } else if (!showVenues) {
                // Check if the events are in more than one venue
                long currentVenueSerial = cursor.getLong(Event.getProjection()
                                                                .indexOf("venue.serial"));

                if (venueRefresh == 0) {
                    // For venue serials 5, 5, 7, this stores 5, the second row matches, and the
                    // third row differs, which turns showVenues on and stops further checks.
                    venueRefresh = currentVenueSerial;
                } else if (venueRefresh != currentVenueSerial) {
                    showVenues = true;
                }
            }
        }

        // Check if we are in venue mode
        if (adapter instanceof EventDetailEventAdapter) {
            ((EventDetailEventAdapter) adapter).setVenueMode(showVenues);
        }

        // Update the hidden count
        hiddenCount = 0;

        // If there are past events
        if (pastCount > 0) {
            // The threshold is read from the layout, so view must already be a ShowAllLayout. The
            // formula equals total rows minus the threshold. For example, with threshold 3, 4 past
            // and 1 future, 4 - 3 + 1 = 2 are hidden, leaving 3 shown. With 5 future, all 4 past
            // are hidden. With 1 past and 1 future, max(0, -1) gives 0.
            int visibilityThreshold = ((ShowAllLayout) view).getThreshold();

            // If the threshold can be met with just future events, hide all past events
            if (futureCount >= visibilityThreshold) {
                hiddenCount = pastCount;
            } else {
                hiddenCount = Math.max(0, pastCount - visibilityThreshold + futureCount);
            }
        }
    }

    /**
     * Populate / update the layout
     *
     * @param layout the layout
     */
    private void populateLayout(ShowAllLayout layout) {
        // Exit if no adapter
        if (adapter == null) {
            // Nothing can be drawn without an adapter; the layout keeps its current children.
            return;
        }

        // Clear the existing items
        if (layout.getChildCount() > 0) {
            // Old items are removed first so that a reload does not append duplicates.
            layout.removeAllViews();
        }

        // The counts come from the last updateCounts call; they stay at their previous values when
        // the adapter was given a null cursor.
        layout.populate(
                hiddenCount,
                cursorCount
        );
    }

    /**
     * Refresh the visibility
     */
    private void refreshVisibility() {
        if (view != null) {
            // The status follows the adapter's row count, so an empty result hides the section.
            if (getStatus() != DetailsSection.Status.VISIBLE) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            // The layout is rebuilt on every refresh, including refreshes triggered by bus events
            // without a new cursor.
            populateLayout((ShowAllLayout) view);

            notifyUpdate();
        }
    }

    /***************************
     * Implemented methods
     ***************************/

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Drops the adapter's cursor when the loader resets, so it no longer reads from that
            // cursor.
            adapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The empty loader is kept for any type other than EVENT, INDEX and VENUE.
        SqlCursorLoader loader = SqlCursorLoader.createEmpty(getContext());

        // Check if we require events
        switch (detailsType) {
            case EVENT:
                loader = ((Event) dataObject).getAgendaLoader(getContext());
                break;
            case INDEX:
                loader = ((Index) dataObject).createEventsLoader(getContext());
                break;
            case VENUE:
                loader = ((Venue) dataObject).getEventsLoader(getContext());
                break;
            default:
                // Doing nothing: intentional
        }

        return loader;
    }

    @Override
    public View createView(ViewGroup container) {
        ShowAllLayout viewGroup = new ShowAllLayout(
                container.getContext()
        );

        // Set view creator
        viewGroup.setViewCreator(
                new ShowMoreViewCreator() {
                    @Override
                    public View createItemView(int position, ViewGroup layout) {
                        // A null convertView makes the adapter build a new row view for each
                        // position. The adapter is set in createView before the loader starts, so
                        // it is present by the time the layout asks for items.
                        return adapter.getView(
                                position,
                                null,
                                layout
                        );
                    }

                    @Override
                    public View createSeparatorView() {
                        Context context = Controller.getAppContext();
                        View view = new View(context);
                        android.widget.LinearLayout.LayoutParams params =
                                new android.widget.LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        1
                                );

                        if (adapter instanceof EventDetailEventAdapter) {
                            if (((EventDetailEventAdapter) adapter).getVenueMode()) {
                                // In venue mode the one-pixel divider gets an extra 10dp bottom
                                // margin.
                                params.bottomMargin = Util.dpToPx(10);
                            }
                        }

                        view.setLayoutParams(params);
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.schedule_divider));
                        return view;
                    }
                }
        );

        viewGroup.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        viewGroup.setId(R.id.schedule_section);

        viewGroup.setOrientation(LinearLayout.VERTICAL);

        // The adapter is created after the layout is configured, because the loader is started
        // only when an adapter exists.
        createAdapter();

        if (adapter != null) {
            startLoader();
        }

        return viewGroup;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // Skip cursors that are closed or already read
        if (data != null && (data.isClosed() || !data.isBeforeFirst())) {
            // A closed cursor, or one already walked by updateCounts, is ignored, because counting
            // needs the cursor to start before its first row.
            return;
        }

        // A null cursor leaves the counts unchanged but is still swapped into the adapter, which
        // clears its rows.
        if (data != null) {
            updateCounts(data);
        }

        // Swap the cursor
        adapter.swapCursor(data);

        // Update the view
        refreshVisibility();
    }

    @Override
    public DetailsSection.Status getStatus() {
        // A null or empty adapter keeps the section hidden.
        if (adapter != null && adapter.getCount() > 0) {
            return DetailsSection.Status.VISIBLE;
        } else {
            return DetailsSection.Status.HIDDEN;
        }
    }

    // Unregister for the otto bus
    @Override
    public void unregisterBus() {
        // Pairs with the registration made in onCreate.
        BusProvider.unregister(this);
    }

    /**
     * Registration is posted to the main thread rather than done inline.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register bus
        Util.runOnMainThread(
                () -> subscribeToBus()
        );
    }

    /**
     * Subscriptions
     */

    @Subscribe
    public void onRegistrationStateChanged(RegistrationSession.OnRegistrationStateChanged event) {
        // A registration change redraws the layout with the existing counts; no reload or recount
        // happens.
        refreshVisibility();
    }
}
