package com.selbero.azimov.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.R;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.factories.EditableDetailsSectionFactory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.pojo.sections.EditableSection;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Controller for editable details, displays the
 * Exit / Save menu items and collects the edited header and sections
 */
public class EditableDetailsController extends DetailsControllerImpl {

    public EditableDetailsController(final DetailsView view, DetailScreenComponent component) {
        super(view, component);
    }

    @Override
    public void prepareMenu(final Menu menu) {
        // Clearing first keeps a repeated menu setup from adding a second Exit and Save pair.
        menu.clear();
        addExitMenuItem(menu);
        addSaveMenuItem(menu);
    }

    @Override
    protected DetailsSectionFactory createSectionFactory() {
        return new EditableDetailsSectionFactory(dataObject, view, screenComponent);
    }

    /**
     * Displays the exit menu item
     *
     * @param menu to add to
     */
    protected void addExitMenuItem(final Menu menu) {
        final MenuItem item;
        item = menu.add(R.string.editable_details_exit);
        item.setOnMenuItemClickListener(menuItem -> showExitConfirmation(menuItem));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Displays the save menu item
     *
     * @param menu to add to
     */
    protected void addSaveMenuItem(final Menu menu) {
        final MenuItem item;
        item = menu.add(R.string.editable_details_save);
        item.setOnMenuItemClickListener(menuItem -> onSaveSelected(menuItem));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * User elected to exit editing, we confirm the choice
     *
     * @param item menu item selected
     * @return true for consuming event
     */
    private boolean showExitConfirmation(final MenuItem item) {

        // Only the positive button leaves the screen; "no" has a null listener, so the dialog just
        // closes and the edits stay in place.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.editable_details_exit)
                .setMessage(R.string.editable_details_exit_message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onExitConfirmed(dialog, which))
                .setNegativeButton(android.R.string.no, null)
                .create()
                .show();

        // The click is consumed as soon as the dialog is shown, whatever the user then chooses.
        return true;
    }

    /**
     * Invoked when a user elects to exit editing
     */
    private void onExitConfirmed(final DialogInterface dialog, final int which) {
        exitEditing();
    }

    /**
     * Exit editing, close the screen.
     */
    protected void exitEditing() {
        // Go back to where we came from
        closeScreen();
    }

    /**
     * Handles closing the open screen, pops the back stack or finishes the activity
     */
    protected void closeScreen() {
        final FragmentActivity activity;
        final FragmentManager manager;
        int count;

        // Get activity
        activity = getActivity();
        manager = activity.getSupportFragmentManager();
        count = manager.getBackStackEntryCount();

        // With an empty back stack there is no earlier fragment to return to, so the whole
        // activity is finished instead.
        if(count == 0) {
            activity.finish();
        } else {
            manager.popBackStack();
        }
    }

    /**
     * Handles the save menu item selected
     *
     * @param item menu item selected
     * @return true for consuming event
     */
    private boolean onSaveSelected(final MenuItem item) {

        // The keyboard is hidden before values are collected, because the screen may close right
        // after.
        Util.hideKeyboard(view.getActivity(), view.getView());

        // Send data to server
        saveAllSections();

        // The edited values are already in the session data: detail screens reload their
        // sections, so the screen below shows them on return.
        BusProvider.post(new RefreshDetailSections());

        return true;
    }

    /**
     * Collects information from editable sections and updates the server
     */
    private void saveAllSections() {
        DetailsSection section;
        Map data;
        String key;
        final Map<String, String> updates;

        // Collect updated data
        updates = new HashMap<>();

        // Sections are visited in list order and putAll overwrites, so when two sections share a
        // key the later section's value is sent.
        for (int i = 0, n = sections.size(); i < n; i++) {

            section = sections.get(i);
            if (section instanceof EditableSection) {
                // Get data from section
                data = ((EditableSection) section).getFormValues();
                updates.putAll(data);
            }
        }

        // Get updates from header
        if (headerSection instanceof EditableSection) {
            // Header values are merged last, so they replace any section value that has the same
            // key.
            data = ((EditableSection) headerSection).getFormValues();
            updates.putAll(data);
        }

        // Set into session data
        for (final Iterator iter = updates.keySet().iterator(); iter.hasNext(); ) {
            key = (String) iter.next();
            // Session fields are written for every section and header value before the server
            // answers, and they are not reverted if the update fails.
            Sync.setUserDataField(key, updates.get(key));
        }

        // Nothing
        if (updates.isEmpty()) {
            // With no edits the screen closes without a network request or a progress dialog.
            closeScreen();
            return;
        }

        // Sync Updates
        sendUpdates(updates);
    }

    /**
     * Sends a update to the backend
     *
     * @param updates data to send
     */
    protected void sendUpdates(final Map<String, String> updates) {

        final DialogFragment progressDialog;

        // Progress
        progressDialog = DialogController.showDefaultProgressDialog();
        progressDialog.setCancelable(false);

        // Send user
        AttendeeApi.getInstance().updateProfile(updates, null, new OnFinishListener() {
            // Dismissal goes through Util.runOnUiThread so it happens on the UI thread whichever
            // thread calls onFinish. On failure the screen stays open with its edits and only an
            // error alert is shown.
            @Override
            public void onFinish(Boolean success) {
                // Dismiss progress
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissAllowingStateLoss();
                    }
                });

                // Success
                if (success) {
                    // Exit editing
                    closeScreen();
                } else {
                    // Display error
                    AlertUtil.createToast()
                            .setMessageResource(R.string.editable_details_save_error)
                            .show();
                }
            }
        });
    }
}
