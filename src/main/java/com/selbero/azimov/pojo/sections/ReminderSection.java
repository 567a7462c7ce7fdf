package com.selbero.azimov.pojo.sections;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.fragments.ReminderDialog_F;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.OnAgendaObjCalendarChanged;
import com.selbero.azimov.pojo.OnAgendaObjReminderChanged;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Details section for reminders
 */
public class ReminderSection extends DetailsSectionImpl implements LifeCycleObserver {

    /**
     * List of sibling events
     */
    private List<Sibling> siblings = new Vector<>();
    /**
     * Tapping the section needs calendar write access. Without it the tap only requests the
     * permission.
     */
    private DangerousPermissionHelper calendarPermission = new DangerousPermissionHelper(Manifest.permission.WRITE_CALENDAR);

    /**
     * Reference to the host fragment from the details view
     */
    private WeakReference<Fragment> fragmentRef;

    /**
     * Keeps a weak reference to the host fragment, used only to request the permission.
     */
    public ReminderSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);

        // save the reference to the fragment
        this.fragmentRef = view.getFragmentReference();
    }

    /**
     * @param hasReminder true if there is an existing reminder in the sibling list
     * @return the reminder label
     */
    private String getReminderLabel(boolean hasReminder) {
        // "Edit" when any reminder exists, "Add" otherwise; both are upper-cased.
        return hasReminder ? SEMANTICS.detailEventReminderEdit().toUpperCase() : SEMANTICS.detailEventReminderAdd().toUpperCase();
    }

    /**
     * @return true if this event or at least one sibling event has a reminder or calendar entry
     */
    private boolean hasReminder() {

        // get the agenda
        AgendaObj obj = this.dataObject.getAgendaObj();
        // This event counts when its agenda has favorites or an active reminder. Otherwise any
        // sibling with a calendar entry or reminder does.
        if (obj != null && (obj.hasFavorites() || obj.isReminderActive())) {
            return true;
        }

        for (Sibling sibling : siblings) {
            if (sibling.hasCalendarEntry || sibling.hasReminder) {
                return true;
            }
        }

        return false;
    }

    /**
     * Load the set of sibling events
     */
    private void loadSiblings() {

        // The loader and a main-looper handler are created on the calling thread. The cursor is
        // read in the background and the result is posted back to the UI thread.
        final CursorLoader loader = ((Event) this.dataObject).getAgendaLoader(context);
        final Handler handler = new Handler(context.getMainLooper());
        ThreadManager.getInstance().runInBackground(() -> readSiblings(loader, handler));
    }


    /**
     * Method to read in some data from the loader
     */
    private void readSiblings(CursorLoader loader, Handler handler) {

        // Runs off the UI thread. A null cursor still posts back and leaves the current list as it
        // is.
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            try {
                // get the siblings
                final List<Sibling> loaded = new ArrayList<>(cursor.getCount());

                // iterate
                while (cursor.moveToNext()) {

                    // load the data
                    int eventId = cursor.getInt(Event.getProjection().indexOf("_id"));
                    String eventDate = Event.formatDateStrings(cursor.getString(Event.getProjection().indexOf("event.time_start")),
                            cursor.getString(Event.getProjection().indexOf("event.time_stop")),
                            cursor.getString(Event.getProjection().indexOf("event.time_display")));

                    // check the agenda
                    Event.EventAgenda agenda = new Event.EventAgenda(new Event(eventId));
                    // Only bookable events become siblings. getStatus keeps the section hidden
                    // while the list is empty.
                    if (agenda.isBookable()) {

                        // add it to the list
                        loaded.add(new Sibling(eventId, eventDate, agenda.hasFavorites(), agenda.isReminderActive()));
                    }
                }

                // publish the finished list on the ui thread
                handler.post(() -> siblings = loaded);
            }
            catch (Throwable e) {
                // Closed before rethrowing so a failed read doesn't leave the cursor open. Nothing
                // is posted back in that case.
                DatabaseUtil.closeQuietly(cursor);
                throw e;
            }
        }

        DatabaseUtil.closeQuietly(cursor);

        // post back to the ui thread
        handler.post(() -> onSiblingsLoaded());
    }

    /**
     * Method called once the siblings have been loaded
     */
    private void onSiblingsLoaded() {

        // update the button state
        updateReminderButton();

        // update visibility
        updateVisibility();
    }

    /**
     * Refreshes the button when the change concerns this event or is a reminder change. For other
     * changes, the first sibling with a matching id copies the new state.
     */
    private void updateSibling(AgendaObj agendaObj, boolean isReminder) {

        // check if the sibling is this event
        if (this.dataObject.equals(agendaObj) || isReminder) {

            // update
            updateReminderButton();
        }

        // update the sibling list in case the sibling is a child
        if (! isReminder && this.siblings != null) {
            for (Sibling sibling : this.siblings) {

                // only update the sibling entry if the event matches
                if (agendaObj.getSerial() == sibling.eventId) {
                    // Same mapping as readSiblings: hasReminder follows hasFavorites and
                    // hasCalendarEntry follows isReminderActive.
                    sibling.hasReminder = agendaObj.hasFavorites();
                    sibling.hasCalendarEntry = agendaObj.isReminderActive();

                    // update the button state
                    updateReminderButton();

                    return;
                }
            }
        }
    }

    /**
     * Method called when the reminders button is clicked
     */
    private void onReminderClicked() {

        // get the event from the data object
        Event event = (Event) this.dataObject;

        // case : several sibling events
        if (siblings.size() > 1) {

            // show the dialog
            showSiblingDialog();
        }

        // case : a single event
        else {

            // show a single sibling dialog
            showReminderDialog(event.getSerial());
        }
    }

    /**
     * Show the reminder dialog for the specified event
     *
     * @param eventId the event id
     */
    private void showReminderDialog(final long eventId) {

        FragmentActivity activity = getActivity();
        if (activity != null) {

            // create the fragment instance
            ReminderDialog_F reminderDialog = new ReminderDialog_F();

            // create the fragment bundle
            Bundle fragmentBundle = new Bundle();
            // The event is passed under the "event_serial" key.
            fragmentBundle.putLong("event_serial", eventId);
            reminderDialog.setArguments(fragmentBundle);

            // show the fragment
            if (!activity.isFinishing()) {
                reminderDialog.show(activity.getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Shows a dialog that allows the user to decide which event they want to add a reminder to
     */
    private void showSiblingDialog() {

        // dialog title
        final String title = getReminderLabel(hasReminder());

        // get the fragment activity
        FragmentActivity activity = getActivity();
        if (activity != null) {

            // create an adapter
            SiblingAdapter adapter = new SiblingAdapter(context, siblings);

            // create the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setAdapter(
                    adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            // show the popup for the sibling
                            int eventId = siblings.get(position).eventId;
                            EventAdapter.openReminderDialog(activity, eventId);
                        }
                    }).setNegativeButton(R.string.dialog_cancel, null);

            // show the dialog
            builder.create().show();
        }
    }


    /**
     * Update the reminder button on the details page
     */
    private void updateReminderButton() {

        // Nothing to update before createView has built the view.
        if (this.view == null) {
            return;
        }

        // get the reminder button from the view
        ImageButton vReminder = this.view.findViewById(R.id.reminder_button);

        // get the data object agenda
        AgendaObj agendaObj = this.dataObject.getAgendaObj();

        // update the button
        AgendaUtil.updateCalendarButtonIcon(agendaObj, vReminder);

        // update the label
        TextView vLabel = this.view.findViewById(R.id.reminder_label);
        vLabel.setText(getReminderLabel(hasReminder()));
    }


    @Override
    protected View createView(ViewGroup root) {

        // inflate the view
        View reminderView = LayoutInflater.from(root.getContext()).inflate(R.layout.reminder_section, root, false);

        // use the custom theme image
        if (!Theme.getFlag("THEME_DETAIL_SECTION_CALENDAR_REMINDER_IMAGE_ENABLED", true)) {

            // hide the image
            ViewUtil.setVisibilityIfNotNull(reminderView.findViewById(R.id.reminder_button), View.GONE);
        }

        // set click listener
        reminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check whether permissions have been granted
                if (calendarPermission.hasPermission()) {
                    onReminderClicked();
                }
                else {

                    // get the fragment reference
                    Fragment fragment = fragmentRef.get();

                    // prompt for permissions
                    if (fragment != null) {

                        // If the fragment has been released, the tap does nothing.
                        calendarPermission.requestPermission(R.string.calendar_permission_rationale, fragment, 9);
                    }
                }
            }
        });

        // load the siblings
        loadSiblings();

        return reminderView;
    }

    /**
     * Registered on resume and unregistered on pause; the two must stay paired.
     */
    @Override
    public void onResume() {
        // detect calendar and reminder changes
        BusProvider.register(this);
    }

    @Override
    public DetailsSection.Status getStatus() {

        // check if the feature is enabled
        if (!isFeatureEnabled()) {
            // Not attached at all when reminders are off in config. Otherwise the section stays
            // HIDDEN until at least one bookable sibling is loaded.
            return DetailsSection.Status.NOT_ATTACHED;
        }

        // check if there are related events
        if (!siblings.isEmpty()) {

            // show
            return DetailsSection.Status.VISIBLE;
        }

        // hide
        return DetailsSection.Status.HIDDEN;
    }

    @Override
    public void onPause() {
        // detect calendar and reminder changes
        BusProvider.unregister(this);
    }

    /**
     * @return true if all conditions have been satisfied for the section to appear to the end user
     */
    protected Boolean isFeatureEnabled() {
        // Subclasses may add conditions; here only the reminders config flag is checked.
        return CONFIG.isRemindersEnabled();
    }


    //-----------------------------------------------------------------------------
    // Events
    //-----------------------------------------------------------------------------

    /**
     * Notify the section of a change in event calendar status
     *
     * @param event event object
     */
    @Subscribe
    public void onCalendarChange(OnAgendaObjCalendarChanged event) {
        updateSibling(event.agendaObj, event.isReminder);
    }

    /**
     * Notify the section of a change in agenda reminder
     * status
     *
     * @param event event object
     */
    @Subscribe
    public void onReminderChange(OnAgendaObjReminderChanged event) {
        updateSibling(event.agendaObj, event.isReminder);
    }

    //-----------------------------------------------------------------------------
    // Sibling Structure
    //-----------------------------------------------------------------------------

    /**
     * A sibling event shown in the sibling dialog
     */
    private static class Sibling {

        /**
         * Rows fill their label from toString, which returns this formatted date string.
         */
        int eventId;
        String label;
        boolean hasReminder;
        boolean hasCalendarEntry;

        @Override
        public String toString() {
            return label;
        }

        private Sibling(int eventId, String label, boolean hasReminder, boolean hasCalendarEntry) {
            this.eventId = eventId;
            this.label = label;
            this.hasReminder = hasReminder;
            this.hasCalendarEntry = hasCalendarEntry;
        }
    }

    //-----------------------------------------------------------------------------
    // Sibling Adapter
    //-----------------------------------------------------------------------------

    /**
     * Adapter used for the sibling dialog
     */
    private static class SiblingAdapter extends ArrayAdapter<Sibling> {


        public SiblingAdapter(Context context, List<Sibling> siblings) {
            // ArrayAdapter writes each item's toString into R.id.reminder_label.
            super(context, R.layout.reminder_sibling_row, R.id.reminder_label, siblings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // create the view
            View view = super.getView(position, convertView, parent);
            // Rows are recycled, so every branch sets both icons. INVISIBLE keeps the icon space
            // so labels stay aligned. The reminder icon shows for a calendar entry with a
            // reminder, the calendar icon for a calendar entry alone, and neither otherwise.
            Sibling sibling = getItem(position);

            // check if there is an entry in the calendar for the sibling
            if (sibling.hasCalendarEntry) {

                // check if there is a reminder
                if (sibling.hasReminder) {

                    // show the reminder images
                    view.findViewById(R.id.sibling_reminder_icon).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.sibling_calendar_icon).setVisibility(View.INVISIBLE);
                }
                else {
                    // hide the reminder image
                    view.findViewById(R.id.sibling_reminder_icon).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.sibling_calendar_icon).setVisibility(View.VISIBLE);
                }
            }
            else {
                // row empty
                view.findViewById(R.id.sibling_reminder_icon).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.sibling_calendar_icon).setVisibility(View.INVISIBLE);
            }

            return view;
        }


    }
}
