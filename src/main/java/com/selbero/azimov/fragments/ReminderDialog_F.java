/*
 * Builds a list dialog for one meeting or event with two sections: reminder choices and add/remove
 * options for the device calendar. buildList resolves the agenda object from the fragment
 * arguments, then the section builders fill shared fields (labels, values, default and selected
 * reminder, the calendar row views and inCalendar) that the row renderer and refreshViews read.
 * Taps open confirmation dialogs whose two buttons choose between applying a change to all items
 * or to this one, and results are posted on the event bus. Calendar actions run only while both
 * read and write calendar permission are held; otherwise a permission request is made instead.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.OnAgendaObjCalendarChanged;
import com.selbero.azimov.pojo.OnAgendaObjReminderChanged;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link ReminderDialog_F} class manages the UI component for setting reminders as well as adding/removing
 * events from the native calendar
 */
public class ReminderDialog_F extends AzimovListDialog_F  {

    // -------------------------------------------------------------------- //
    // Internals
    // -------------------------------------------------------------------- //

    public AgendaObj agendaObj;
    /**
     * Display labels and their reminder values come from parallel resource arrays, so
     * reminderLabels[i] names reminderValues[i]; both are read by row position.
     */
    protected String[] reminderLabels;
    protected int[] reminderValues;
    /**
     * defaultReminder is the app-wide default from AgendaUtil and selectedReminder the value on
     * this agenda object; the row renderer compares each row's value against both.
     */
    protected int defaultReminder;
    public int selectedReminder;
    /**
     * The calendar rows and the link row are built once in addCalendarSection and only restyled
     * afterwards by refreshViews, so they must exist before refreshViews runs.
     */
    protected View addToCalendarItem;
    protected View removeFromCalendarItem;
    protected View agendaLinkItem;
    /**
     * This separator is shown and hidden together with agendaLinkItem; the separator between the
     * add and remove rows is a separate view that stays visible.
     */
    protected View divider;
    /**
     * Starts from isReminderActive and is then set by the add/remove callbacks; it decides which
     * calendar row refreshViews marks and whether the link row shows.
     */
    protected boolean inCalendar;

    /**
     * Both helpers must report granted before any calendar change is made or the calendar rows are
     * styled.
     */
    private DangerousPermissionHelper writeCalendarPermission = new DangerousPermissionHelper(Manifest.permission.WRITE_CALENDAR);
    private DangerousPermissionHelper readCalendarPermission = new DangerousPermissionHelper(Manifest.permission.READ_CALENDAR);

    // -------------------------------------------------------------------- //
    // Fragment lifecycle
    // -------------------------------------------------------------------- //

    @Override
    protected void buildList(Bundle savedInstanceState) {
        getDialog().setTitle(R.string.f8);

        MergeAdapter adapter = new MergeAdapter();

        // A "reminder_serial" argument selects a Meeting; otherwise "event_serial" is read and an
        // Event is used, and a missing key yields 0 from Bundle.getLong.
        if( getArguments().containsKey("reminder_serial") ) {
            long reminderSerial = getArguments().getLong("reminder_serial");
            agendaObj = new Meeting(reminderSerial).getAgendaObj();
        } else {
            long eventSerial = getArguments().getLong("event_serial");
            agendaObj = new Event(eventSerial).getAgendaObj();
        }

        // Both sections read agendaObj, so it must be set first; the reminder rows come before the
        // calendar rows in the merged list.
        addReminderSection(adapter);
        addCalendarSection(adapter);

        adapter.addView(ViewUtil.createSpacerView(getActivity(), 100));

        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getListView and getView can both return null here, so each is checked before the padding
        // and button setup.
        ListView listView = getListView();

        if (listView != null) {
            listView.setPadding(10, 10, 10, 10);
        }

        View view = getView();
        if (view != null) {
            view.findViewById(R.id.b0).setVisibility(View.GONE);
            view.findViewById(R.id.Q5).setBackgroundColor(8);

            // The layout's button becomes a done button that only dismisses; nothing is saved on
            // dismiss, since each choice is applied when its confirmation dialog button is tapped.
            Button done = view.findViewById(R.id.l);
            done.setText(R.string.Z2);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.J0, container, false);
    }

    // -------------------------------------------------------------------- //
    // Helpers
    // -------------------------------------------------------------------- //

    private ArrayAdapter<String> createReminderAdapter() {

        // Rows reuse the same row layout as the calendar options, with the label in R.id.N6 and
        // the check image in R.id.Y.
        ArrayAdapter<String> reminderAdapter = new ArrayAdapter<String>(getActivity(), R.layout.f2, R.id.N6, reminderLabels) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Inflate the list item to use
                View v = super.getView(position, convertView, parent);

                // Grab the checkbox and set as needed
                ImageView checkbox = v.findViewById(R.id.Y);
                // Alpha is reset on every bind because convert views are recycled and may still
                // carry the dimmed alpha from another row.
                checkbox.setImageAlpha(255);
                // Check if this is the default reminder
                if (reminderValues[position] == defaultReminder) {
                    // The default row always shows R.drawable.r and takes precedence over the
                    // selection, even when it is also the selected value.
                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setImageResource(R.drawable.r);

                    // If the reminder is not set, show highlighted default
                    if (selectedReminder != defaultReminder) {
                        // Example: with defaultReminder 15 and selectedReminder 30, the 15 row
                        // shows R.drawable.r at alpha 40 and the 30 row shows R.drawable.s at full
                        // alpha; when both are 15 only the 15 row is marked, at full alpha.
                        checkbox.setImageAlpha(40);
                    }

                    // Check if this reminder is selected
                } else if (reminderValues[position] == selectedReminder) {
                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setImageResource(R.drawable.s);

                    // Else hide checkbox
                } else {
                    // INVISIBLE rather than GONE keeps the image's space, so labels stay aligned
                    // across rows.
                    checkbox.setVisibility(View.INVISIBLE);
                }

                // Set an onclick to display the setting dialog
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured per bind, so the click opens the dialog for the row
                        // this view was bound to.
                        showReminderDialog(position);
                    }
                });

                return v;
            }
        };

        return reminderAdapter;
    }

    /**
     * Restyles the calendar rows from two inputs: the stored add-to-calendar default, which may be
     * null, and inCalendar. When a default exists and differs from the current state, the current
     * choice gets the plain check and the default row shows dimmed; when they agree, one row shows
     * the default image and the other is hidden; with no default, one row shows the plain check
     * and the other is hidden.
     */
    protected void refreshViews() {
        ImageView addCheckbox = addToCalendarItem.findViewById(R.id.Y);
        ImageView removeCheckbox = removeFromCalendarItem.findViewById(R.id.Y);

        Boolean defaultBehavior = AgendaUtil.isAddToCalendarDefault();

        if (defaultBehavior != null) {
            // Example: default is add but the item is not in the calendar, so the remove row gets
            // R.drawable.s and the add row gets R.drawable.r at alpha 40.
            if (defaultBehavior && !inCalendar) {
                setOptionHighlighted(removeCheckbox, addCheckbox);

            } else if (!defaultBehavior && inCalendar) {
                setOptionHighlighted(addCheckbox, removeCheckbox);

            } else if( defaultBehavior ) {
                // Default add and already in the calendar: the remove row shows R.drawable.r at
                // full alpha and the add row is hidden.
                setOptionChecked(removeCheckbox, addCheckbox, true);

            } else {
                // Default not-add and not in the calendar: the add row shows R.drawable.r at full
                // alpha and the remove row is hidden.
                setOptionChecked(addCheckbox, removeCheckbox, true);
            }
        } else if (inCalendar) {
            // With no stored default, R.drawable.s marks the remove row when in the calendar and
            // the add row otherwise.
            setOptionChecked(removeCheckbox, addCheckbox, false);

        } else {
            setOptionChecked(addCheckbox, removeCheckbox, false);
        }

        // Setup and show the calendar link
        if( inCalendar ) {
            // The link row and its separator show only while inCalendar is true, labelled with the
            // calendar name resolved for this agenda object.
            String calenderName = AgendaUtil.getCalendarName(getActivity(), agendaObj);
            ((TextView)agendaLinkItem.findViewById(R.id.N6)).setText(getString(R.string.t0, calenderName));
            agendaLinkItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgendaUtil.addAgendaObjToCalendar(getActivity(), agendaObj);
                }
            });

            agendaLinkItem.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

        // Or hide it
        } else {
            agendaLinkItem.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Marks checkbox with R.drawable.r when isDefault and R.drawable.s otherwise, at full alpha,
     * and hides opt.
     */
    protected void setOptionChecked(ImageView checkbox, ImageView opt, boolean isDefault) {
        checkbox.setVisibility(View.VISIBLE);
        if( isDefault ) {
            checkbox.setImageResource(R.drawable.r);
        } else {
            checkbox.setImageResource(R.drawable.s);
        }
        checkbox.setImageAlpha(255);
        opt.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves both images visible: checkbox with R.drawable.s and highlighted with R.drawable.r
     * dimmed to alpha 40.
     */
    protected void setOptionHighlighted(ImageView highlighted, ImageView checkbox) {
        checkbox.setVisibility(View.VISIBLE);
        checkbox.setImageResource(R.drawable.s);

        highlighted.setVisibility(View.VISIBLE);
        highlighted.setImageResource(R.drawable.r);
        highlighted.setImageAlpha(40);
    }

    /**
     * The positive button applies the row's value to all items and makes it the default, the
     * neutral button applies it to this object only, and cancelling changes nothing.
     */
    protected void showReminderDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(reminderLabels[position]);
        builder.setMessage(agendaObj.getReminderDialogMessage());
        builder.setCancelable(true);
        builder.create();
        builder.setPositiveButton(agendaObj.getApplyToAllLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setReminder(position, true);
            }
        });
        builder.setNeutralButton(agendaObj.getApplyToThisLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setReminder(position, false);
            }
        });
        builder.show();
    }

    /**
     * removeAction only picks the add or remove wording; both buttons share one listener that
     * tells them apart by button id, so the positive button maps to forLocking true and the
     * neutral button to false.
     */
    protected void showCalendarDialog(final boolean removeAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Configure for adding
        if(!removeAction) {
            builder.setTitle(R.string.N6);
            builder.setMessage(agendaObj.getAddToCalendarMessage());

        // Configure for removal
        } else {
            builder.setTitle(agendaObj.getRemoveFromCalendarTitle());
            builder.setMessage(agendaObj.getRemoveFromCalendarMessage());
        }
        builder.setCancelable(true);
        builder.create();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Permissions are read at tap time, not when the dialog opened, so a grant made
                // after buildList counts here.
                boolean writeAllowed = writeCalendarPermission.hasPermission();
                boolean readAllowed = readCalendarPermission.hasPermission();

                if( readAllowed && writeAllowed ) {
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        updateCalendar(removeAction, false);
                    } else {
                        updateCalendar(removeAction, true);
                    }
                } else {
                    // With either permission missing, the tap only triggers a request;
                    // updateCalendar is not called, so the user must tap again after granting.
                    requestCalendarPermissions(writeAllowed, readAllowed);
                }
            }
        };
        builder.setPositiveButton(agendaObj.getApplyToAllLabel(), listener);
        builder.setNeutralButton(agendaObj.getApplyToThisLabel(), listener);
        builder.show();
    }

    /**
     * status is true for an apply-to-all change and false for a change to this object only.
     */
    protected void postReminderChanged(boolean status) {
        BusProvider.post(new OnAgendaObjReminderChanged(agendaObj, status));
    }

    /**
     * Write is asked for first. Read is asked for only once write is already granted, so one call
     * shows at most one prompt. Write uses request code 9 and read uses request code 10.
     */
    private void requestCalendarPermissions(boolean writeAllowed, boolean readAllowed) {
        if( !(writeAllowed && readAllowed) && getActivity() != null ) {
            if (!writeAllowed) {
                writeCalendarPermission.requestPermission(SEMANTICS.dialogWriteCalendarRequest(), ReminderDialog_F.this, 9);
            } else {
                readCalendarPermission.requestPermission(SEMANTICS.dialogReadCalendarRequest(), ReminderDialog_F.this, 10);
            }
        }
    }

    /**
     * isDefault is true when the change also stored the add-to-calendar default, false for a
     * single-object change.
     */
    private void postCalendarChanged(boolean isDefault) {
        BusProvider.post(new OnAgendaObjCalendarChanged(agendaObj, isDefault));
    }

    /**
     * Loads everything the row renderer reads before creating the adapter, since the adapter is
     * built from reminderLabels and its rows compare against reminderValues, selectedReminder and
     * defaultReminder.
     */
    protected void addReminderSection(MergeAdapter adapter) {
        // Configure the the list item
        adapter.addView(ViewUtil.MakeSectionHeaderItem.fromText(getActivity(), agendaObj.getReminderSectionTitle()).build());

        // Store what the default reminder value is and display value within adapter
        selectedReminder = agendaObj.getReminder();
        defaultReminder = AgendaUtil.getDefaultReminder();

        // Load the reminder options
        reminderLabels = getActivity().getResources().getStringArray(R.array.d);
        reminderValues = getActivity().getResources().getIntArray(R.array.e);

        // Setup the adapter
        adapter.addAdapter(createReminderAdapter());
    }

    /**
     * Runs one of four calendar operations chosen by removeAction and forLocking; each callback
     * sets inCalendar, calls refreshViews and posts the change, and the forLocking paths also
     * store the new add-to-calendar default before refreshing.
     */
    protected void updateCalendar(final boolean removeAction, boolean forLocking) {
        agendaObj.getTitle();

        // This one-item list is passed only to the per-object add and remove calls; the forLocking
        // calls take no list.
        List<AgendaObj> agendaObjs = new ArrayList<>();
        agendaObjs.add(agendaObj);

        if(!removeAction) {
            // Filter to lock add and remove sets
            if(forLocking) {
                // forLocking add works on all agenda objects through AgendaUtil and then stores
                // add as the default.
                AgendaUtil.addAllAgendaObjsToCalendar(getActivity(),
                        new AgendaUtil.OnAgendaObjsAddedToCalendarListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onAgendaObjsAdded() {
                                // State and default are updated before refreshViews because it
                                // reads both to choose which row to mark.
                                inCalendar = true;
                                AgendaUtil.setDefaultAddToCalendar(true);
                                refreshViews();
                                postCalendarChanged(true);
                            }
                        });

            // Add the event to the calendar
            } else {
                AgendaUtil.addAgendaObjsToCalendar(getActivity(),
                        new AgendaUtil.OnAgendaObjsAddedToCalendarListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onAgendaObjsAdded() {
                                inCalendar = true;
                                refreshViews();
                                postCalendarChanged(false);
                            }
                        }, agendaObjs);
            }

        // Or remove a single instance
        } else {

            // Filter to lock add and remove sets
            if(forLocking) {
                // forLocking remove removes all events from the calendar and stores not-add as the
                // default.
                AgendaUtil.removeAllEventsFromCalendar(getActivity(),
                        new AgendaUtil.OnEventsRemovedFromCalendarListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onEventsRemoved() {
                                inCalendar = false;
                                AgendaUtil.setDefaultAddToCalendar(false);
                                refreshViews();
                                postCalendarChanged(true);
                            }
                        });

            // Remove the event from the calendar
            } else {
                // Only this agenda object's event is removed; the stored default is left as it
                // was.
                AgendaUtil.removeEventsFromCalendar(getActivity(),
                        new AgendaUtil.OnEventsRemovedFromCalendarListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onEventsRemoved() {
                                inCalendar = false;
                                refreshViews();
                                postCalendarChanged(false);
                            }
                        }, agendaObjs);
            }
        }
    }

    /**
     * showToast is true for the apply-to-all button. selectedReminder is set before either branch
     * so the redraw at the end marks the new row.
     */
    protected void setReminder( final int position, boolean showToast) {
        agendaObj.getDescription();

        selectedReminder = reminderValues[position];

        // Set the reminder
        if(showToast) {

            // Apply to all: AgendaUtil sets the value across agenda objects and the change is
            // posted when it calls back, while defaultReminder is updated at once so the redraw
            // below already shows the new row as the default.
            AgendaUtil.setRemindersForAgendaObjs(getActivity(), selectedReminder,
                new AgendaUtil.OnRemindersSetListener() {
                    @Override
                    public void onRemindersSet() {
                        postReminderChanged(true);
                    }
                });

            defaultReminder = selectedReminder;

        } else {
            // This object only: the reminder is scheduled on agendaObj and posted right away;
            // defaultReminder is unchanged, so a value other than the default leaves the default
            // row dimmed.
            agendaObj.scheduleReminder(reminderValues[position]);
            postReminderChanged(false);
        }

        // Update the adapter
        ((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();
    }

    /**
     * Creates the add, remove and link rows and reads inCalendar before calling refreshViews,
     * which dereferences all of them.
     */
    @SuppressLint("MissingPermission")
    protected void addCalendarSection(MergeAdapter adapter) {
        // Configure the the list item
        adapter.addView(ViewUtil.MakeSectionHeaderItem.fromResource(getActivity(), R.string.r0).build());

        // Setup the Calendar options
        inCalendar = agendaObj.isReminderActive();

        // Add the views for adding to the calendar
        addToCalendarItem = View.inflate(getActivity(), R.layout.f2, null);
        ((TextView)addToCalendarItem.findViewById(R.id.N6)).setText(R.string.N6);
        addToCalendarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog(false);
            }
        });

        // Add the views for removing the event from the calendar
        removeFromCalendarItem = View.inflate(getActivity(), R.layout.f2, null);
        ((TextView)removeFromCalendarItem.findViewById(R.id.N6)).setText(R.string.q0);
        removeFromCalendarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog(true);
            }
        });

        // Set the calendar link item
        agendaLinkItem = View.inflate(getActivity(), R.layout.O1, null);

        // Setup the divider
        divider = ViewUtil.createDividerView(getActivity());

        // Rows are styled only when both permissions are held; otherwise a request is made and the
        // rows keep their inflated look until a later refreshViews from a calendar callback.
        boolean writeAllowed = writeCalendarPermission.hasPermission();
        boolean readAllowed = readCalendarPermission.hasPermission();

        // Set the view states
        if( readAllowed && writeAllowed ) {
            refreshViews();
        } else {
            requestCalendarPermissions(writeAllowed, readAllowed);
        }

        // List order: add row, fixed separator, remove row, the togglable separator, then the link
        // row.
        adapter.addView(addToCalendarItem);
        adapter.addView(ViewUtil.createDividerView(getActivity()));
        adapter.addView(removeFromCalendarItem);
        adapter.addView(divider);
        adapter.addView(agendaLinkItem);
    }

    /**
     * Only request codes 9 and 10, which requestCalendarPermissions sends, are handled, and each
     * passes the results to its helper's denial handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch( requestCode ) {
            case 9:
                writeCalendarPermission.handleDenied(grantResults, getActivity());
                break;
            case 10:
                readCalendarPermission.handleDenied(grantResults, getActivity());
                break;
        }
    }
}
