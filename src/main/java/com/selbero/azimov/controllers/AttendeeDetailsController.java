/*
 * Extends the generic details controller for attendee records by adding a bottom bar with an email
 * message button and a direct message button. The bar is only built when the record is not the
 * current user and at least one messaging permission check passes, and it is rebuilt by the
 * constructor and by every refreshSections call. The message button runs a chain of account and
 * permission checks before opening a dialog whose send button validates input, shows a blocking
 * spinner and calls AttendeeMessagingApi.sendEmail. The direct message button opens a conversation
 * for the attendee's serial. dataObject, view, context and screenComponent come from the
 * superclass.
 */
package com.selbero.azimov.controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.R;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.fragments.DirectMessageConversation_Fragment;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.view.BottomBarView;

public class AttendeeDetailsController extends DetailsControllerImpl {
    private final BottomBarView bottomBar;

    public AttendeeDetailsController(DetailsView detailsView, DetailScreenComponent screenComponent) {
        super(detailsView, screenComponent);

        bottomBar = detailsView.getBottomBar();

        setupBottomBar();
    }

    /**
     * Sends the message to the attendee.
     *
     * @param dialogView the view from which to get the message.
     * @param dialog     the dialog to dismiss.
     * @param button     the button that was pressed
     */
    private void sendMessage(View dialogView, final AlertDialog dialog, View button) {
        // When offline the tap does nothing: no error is shown and the dialog stays open.
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }

        TextView messageInput = dialogView.findViewById(R.id.message_body);
        String message = messageInput.getText().toString().trim();

        // The body is trimmed before the check, so whitespace-only text counts as empty; the
        // subject is not required.
        if (TextUtils.isEmpty(message)) {
            messageInput.setError(context.getString(R.string.message_empty_error));
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.message_sending));
        // The spinner cannot be cancelled, so the user waits for the callback, which dismisses it
        // whatever the result.
        progressDialog.setCancelable(false);
        progressDialog.show();

        TextView subjectInput = dialogView.findViewById(R.id.message_subject);
        String subject = subjectInput.getText().toString().trim();

        AttendeeMessagingApi.getInstance().sendEmail(dataObject.getSerial(), subject, message, response -> {

            progressDialog.dismiss();

            // Only success closes the message dialog; on failure it stays open with the typed
            // text, so the user can press send again.
            if (response) {
                dialog.dismiss();

                AlertUtil.createToast().setMessageResource(R.string.message_sent).show();
            } else {
                AlertUtil.createToast().setMessageResource(R.string.message_failed).show();
            }
        });
    }

    /**
     * Binds the send action to the positive button.
     *
     * @param alertDialog the alert dialog.
     * @param dialogView  the view of the dialog.
     * @param dialog      the dialog implementation.
     */
    private void bindSendButton(final AlertDialog alertDialog, final View dialogView, DialogInterface dialog) {
        // Setting the listener on the button itself replaces the builder's default positive
        // handler, which would close the dialog on every tap; this way sendMessage decides when to
        // close it.
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        button.setOnClickListener(v -> sendMessage(dialogView, alertDialog, v));
    }

    private void showMessageDialog() {
        // prepare view
        View dialogView = View.inflate(getActivity(), R.layout.dialog_attendee_message, null);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(context.getString(R.string.message_dialog_title, dataObject.name()))
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.send, null)
                .create();

        // Binding waits for the show listener because AlertDialog only creates its buttons once
        // the dialog is shown, so getButton would return null earlier.
        alertDialog.setOnShowListener(dialog -> bindSendButton(alertDialog, dialogView, dialog));
        alertDialog.show();
    }

    /**
     * Setup the bottom bar.
     */
    private void setupBottomBar() {
        // On the current user's own profile the bottom bar is left as it is.
        if (getAttendee().getSerial() == AttendeeApi.getInstance().getAttendeeId()) {
            return;
        }

        boolean canMessageAttendee = canMessageAttendee();
        boolean canDirectMessage = canDirectMessage();

        // If both checks fail the bar keeps whatever items it already had.
        if (canMessageAttendee || canDirectMessage) {
            view.updateBottomBar();

            // Clearing before adding items keeps repeated calls from refreshSections from stacking
            // duplicate buttons.
            bottomBar.removeAllItems();
            bottomBar.applyTheme();

            if (canMessageAttendee) {
                {
                    String label = context.getString(R.string.message_button);

                    BarItem.BarItemBuilder itemBuilder = new BarItem.BarItemBuilder(label, null);
                    itemBuilder.setOnClickRunnable(this::onMessageClick);
                    itemBuilder.setBottomBar(bottomBar);
                    itemBuilder.build();
                }
            }

            if (canDirectMessage) {
                {
                    String label = context.getString(R.string.direct_message_button);

                    BarItem.BarItemBuilder itemBuilder = new BarItem.BarItemBuilder(label, null);
                    itemBuilder.setOnClickRunnable(this::onDirectMessageClick);
                    itemBuilder.setBottomBar(bottomBar);
                    itemBuilder.build();
                }
            }

            view.updateBottomBar();
        }
    }

    private Attendee getAttendee() {
        return (Attendee) dataObject;
    }

    /**
     * Both the sending capability and the current user's permission must hold.
     */
    private boolean canDirectMessage() {
        return AttendeeMessagingApi.canSendInstant(context) && AttendeeMessagingApi.isInstantAllowedForUser();
    }

    /**
     * @return true if the attendee can connect with the other attendees.
     */
    private boolean canRequestConnection() {
        return AttendeeApi.getInstance().isAttendeeObject(dataObject) && CONFIG.isAttendeeConnectionsEnabled();
    }

    private boolean canMessageAttendee() {
        return AttendeeMessagingApi.canSendEmail(context) && AttendeeMessagingApi.isEmailAllowedForUser(context);
    }

    /**
     * Called when the user taps on the message button.
     */
    private void onMessageClick() {
        // When the current user has no email on record but a stored sync exists, they are asked to
        // connect their account, or told another account is logged in if connections are off.
        // Otherwise the attendee's email is checked first, then whether emailing is allowed, and
        // the dialog opens only when both pass.
        if (!AttendeeMessagingApi.getInstance().hasEmailForUser(context)
                && AttendeeApi.getInstance().hasStoredSync(context)) {
            if (canRequestConnection()) {

                new AlertDialog.Builder(getActivity())
                        .setMessage(context.getString(R.string.connect_account_prompt))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(SEMANTICS.getConnectActionLabel(), (dialog, which) -> {
                            // Confirming the prompt refreshes replace info for the current user's
                            // attendee id.
                            Attendee.refreshReplaceInfo(AttendeeApi.getInstance().getAttendeeId());
                        })
                        .create()
                        .show();
            } else {
                final IActionableAlertBuilder builder = AlertUtil.createSnackbarForView(bottomBar);

                builder.setMessage(context.getString(R.string.other_account_logged_in));

                builder.show();
            }
        } else {
            if (!AttendeeMessagingApi.hasEmail(context, getAttendee())) {
                final IActionableAlertBuilder builder = AlertUtil.createSnackbarForView(bottomBar);

                String message = context.getString(R.string.attendee_no_email, dataObject.name());
                builder.setMessage(message);

                builder.show();
            } else if (!AttendeeMessagingApi.isEmailAllowed(context, getAttendee())) {
                final IActionableAlertBuilder builder = AlertUtil.createSnackbarForView(bottomBar);

                String message = context.getString(R.string.attendee_email_not_allowed, dataObject.name());
                builder.setMessage(message);

                builder.show();
            } else {
                showMessageDialog();
            }
        }
    }


    /**
     * Called when the user taps on the direct message button.
     */
    private void onDirectMessageClick() {
        if (!AttendeeMessagingApi.isInstantAllowed(getAttendee())) {
            /**
             * The other user does not allow being contacted
             */

            final IActionableAlertBuilder builder = AlertUtil.createSnackbarForView(bottomBar);

            String message = context.getString(R.string.attendee_instant_not_allowed, dataObject.name());
            builder.setMessage(message);

            builder.show();
        } else {
            // The conversation is keyed by the viewed attendee's serial.
            DirectMessageConversation_Fragment.openConversation(dataObject.getSerial());
        }
    }

    @Override
    public void refreshSections() {
        // The bottom bar is rebuilt after the sections so that the messaging checks are evaluated
        // again against current state.
        super.refreshSections();

        setupBottomBar();
    }

    @Override
    protected DetailsSectionFactory createSectionFactory() {
        // Sections come from the screen component's factory, built for this record and this view.
        return screenComponent.createDetailsSectionFactory(dataObject, view);
    }
}
