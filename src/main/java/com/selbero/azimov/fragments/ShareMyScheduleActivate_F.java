/*
 * Lets the user turn on schedule sharing, then shows a one-time follow-up popup offering to share
 * it right away. onCreateView fills the screen with text built from the share URL and wires the
 * connect button to activateAttendee. activateAttendee shows a blocking progress dialog and either
 * logs the attendee in or goes straight to observeShareStatus. After a login, the OnAttendeeLogin
 * bus event calls observeShareStatus too. Its result, handled by onActivationResult, hides the
 * dialog and on success shows the popup on the main thread.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

/**
 * Handles logic for activating share my schedule
 */
public class ShareMyScheduleActivate_F extends Azimov_F {

    private ProgressDialogFragment loadingDialog;

    /**
     * Create and show the modal dialog
     */
    private void showLoadingDialog() {
        // The dialog is created once and reused on later attempts; it is not cancelable, so it
        // stays up until hideLoadingDialog dismisses it.
        if(this.loadingDialog == null) {
            this.loadingDialog = new ProgressDialogFragment();
            this.loadingDialog.setCancelable(false);
        }
        this.loadingDialog.show(requireActivity().getSupportFragmentManager(), "loading_dialog");
    }

    /**
     * Listen for a successful result that share my
     * schedule is enabled
     */
    private void observeShareStatus() {
        Product.getInstance().createShareScheduleSource()
            .enableShareSchedule(this::onActivationResult);
    }

    /**
     * Activate share my schedule
     */
    private void activateAttendee() {
        // return if not connected
        if(!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        showLoadingDialog();

        // if logged out, log in
        if(!AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().login(getActivity(), new AttendeeApi.OnAttendeeActivatedListener() {
                @Override
                public void onActivated(boolean hasActivated) {

                }

                @Override
                public void onUnknown() {
                    hideLoadingDialog();
                }

                @Override
                public void onDenied() {
                    hideLoadingDialog();
                }
            });
        } else {
            // already logged in, check the share status directly
            observeShareStatus();
        }
    }

    /**
     * Hide the modal dialog
     */
    private void hideLoadingDialog() {
        // Posting through Util.runOnMainThread keeps the dismissal on the UI thread, whichever
        // thread the login or activation callback runs on.
        Util.runOnMainThread(this::dismissProgress);
    }

    /**
     * Handler for activation result
     * @param activated whether activation worked
     * @param error optional error message
     */
    private void onActivationResult(Boolean activated, String error) {
        hideLoadingDialog();
        // A detached fragment (no activity) or a null result ends here with the dialog already
        // hidden and no message shown.
        if(getActivity() == null || activated == null) {
            return;
        }
        if(activated) {
            // show the post activation popup
            showEnabledMessage();
        } else if (!TextUtils.isEmpty(error)) {
            // A false result with an empty error shows nothing at all.
            AlertUtil.createToast().setMessage(error).show();
        }
    }

    /**
     * Hide the progress dialog if it exists
     */
    private void dismissProgress() {
        if(this.loadingDialog!=null){
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Handler for connect button click
     * @param view connect button
     */
    private void onActivateClick(View view) {
        activateAttendee();
    }

    /**
     * Only the presence of this preference key is checked, not its value, so once any value is
     * stored the popup stays suppressed.
     */
    private String postPopupShownKey = "pref_post_popup_shown";
    /**
     * Handler for showing post activation message
     * @param activity current host activity
     */
    private void showPostPopup(FragmentActivity activity){
        // notify that share my schedule is enabled
        BusProvider.post(new IShareScheduleSource.OnShareMyScheduleStatusChanged(true));

        // show the post activation popup only once
        Prefs prefs = Prefs.getDefault();
        // Both must hold: the config enables the prompt and the key has never been written.
        if (CONFIG.isShareMyScheduleShowPrompt() && !prefs.contains2(postPopupShownKey)) {
            // The layout name is resolved with the configured suffix and inflated with the
            // application context and no parent, since the dialog hosts it.
            View postPopup = View.inflate(
                    Controller.getAppContext(),
                    ShareMyScheduleResourceUtil.getSuffixedResourceId("layout", "share_my_sched_activated_prompt"),
                    null
            );
            TextView title = postPopup.findViewById(R.id.prompt_title);

            String titleText = SEMANTICS.shareMyScheduleActivatedTitle();
            // An empty semantic title leaves the layout's own title text in place.
            if(!TextUtils.isEmpty(titleText)){
                title.setText(titleText);
            }

            // Set color from the theme
            Theme.GetColor titleTextColor = Theme.GetColor.create(activity);
            titleTextColor.setResource(R.color.prompt_title_text);
            // resolve returns null when the theme gives no color, and the layout's color is then
            // kept; the subtitle below follows the same rule.
            Integer color = titleTextColor.resolve();
            if (color != null) {
                title.setTextColor(color);
            }

            Theme.GetColor subtitleTextColor = Theme.GetColor.create(activity);
            subtitleTextColor.setResource(R.color.prompt_subtitle_text);
            Integer subtitleColor = subtitleTextColor.resolve();
            if (subtitleColor != null) {
                TextView subtitle = postPopup.findViewById(R.id.prompt_subtitle);
                subtitle.setTextColor(subtitleColor);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(postPopup);
            builder.setPositiveButton(
                    Controller.getAppContext().getString(R.string.close), (dialog, which) -> dialog.dismiss()
            );
            // The negative button carries the share action. It starts shareSchedule and closes the
            // dialog at once, without waiting for the result. The listener later shows a success
            // or failure toast, and a null result shows none.
            builder.setNegativeButton(
                    SEMANTICS.shareMyScheduleActivatedPost(), (dialog, which) -> {
                        final OnFinishListener onFinishListener = (success) -> {
                            if (success != null) {
                                // Check for success
                                if (success.booleanValue()) {
                                    AlertUtil.createToast().setMessageResource(R.string.share_schedule_success).show();
                                } else {
                                    AlertUtil.createToast().setMessageResource(R.string.share_schedule_failed).show();
                                }
                            }
                        };
                        Product.getInstance().createShareScheduleSource()
                                .shareSchedule(activity, onFinishListener);
                        dialog.dismiss();
                    }
            );
            builder.create();

            builder.show();
            // Written only after the popup is shown, which is what limits it to one showing.
            prefs.putInt2(postPopupShownKey, 1);
        }
    }

    /**
     * Show a message to the user after enabling
     * share my schedule
     */
    private void showEnabledMessage() {
        Log.verbose("ShareMyScheduleActivate_F", "onShareMyScheduleEnabled");
        // The activity is read here, before the post, so the popup is built against the activity
        // current when the result arrived.
        FragmentActivity activity = getActivity();

        Util.runOnMainThread(() -> {
            this.showPostPopup(activity);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // no layout available, show an empty view
        int id = ShareMyScheduleResourceUtil
                .getSuffixedResourceId("layout", "fragment_share_my_sched_activate");
        // An id of 0 means no layout exists for the current suffix, so a blank view is returned
        // and no connect button is wired.
        if(id == 0) {
            return new View(container.getContext());
        }
        View view = inflater.inflate(id, container, false);

        String url = Product.getInstance().createShareScheduleSource().getShareUrl();

        TextView s1Text = view.findViewById(R.id.title_text);
        s1Text.setText(SEMANTICS.shareMyScheduleIntroConnectText(url));

        TextView s2Text = view.findViewById(R.id.subtitle_text);
        s2Text.setText(SEMANTICS.shareMyScheduleIntroSeeWhosHereText(url));

        // The connect button id is looked up by name; if the layout lacks it, nothing on this
        // screen can start activation.
        int connectId = Reflect.getIdentifier("id", "connect");
        if(connectId != 0) {
            Button button = view.findViewById(connectId);
            button.setText(SEMANTICS.shareMyScheduleConnectButtonTitle(url));
            button.setOnClickListener(this::onActivateClick);
        }

        return view;
    }

    @Override
    public boolean shouldRegisterBusOnResume() {
        // Keeping the fragment on the bus while resumed is what lets onAttendeeLogin receive the
        // login event that follows the login call in activateAttendee.
        return true;
    }

    /**
     * Check the share status once the attendee has logged in
     * @param event login event
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        // Ends the logged-out path: the loading dialog shown before login is hidden later, in
        // onActivationResult.
        observeShareStatus();
    }

}
