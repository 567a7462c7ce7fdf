/*
 * Builds a settings screen in code and binds each row to app services. The components and location
 * helpers are fetched in onCreate. onCreateView adds a section header, switch row, privacy text or
 * reset button only when its static check passes. onViewCreated binds the rows that were created,
 * setting text, state and listeners through SettingsItemViewUpdater. Toggling a row calls the
 * matching component or API. Async results come back through callbacks and
 * onRequestPermissionsResult, which reset the row's switch to the value actually applied.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsUseCase;
import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.location.BackgroundLocationHelper;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.pritelor.push.PushAppComponent;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.fragments.analytics.SettingsScreenView;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.SettingsItemHybridView;
import com.selbero.azimov.view.SettingsItemView;
import com.selbero.azimov.view.SettingsSectionView;

/**
 * Fragment that allows for easily displaying of
 * settings to the user.
 */
public class Settings_Fragment extends AzimovFragmentImpl {

    /**
     * Does setting fragment have any settings items
     */
    public static boolean hasAnySettingsItem(Context context) {
        // Static, so it needs no instance. It is true when any of the nine checks that gate the
        // item rows and the hybrid section passes. For example, a config that shows only the email
        // opt-in, where email can be sent, returns true.
        return isAttendeeListEnabled() ||
                isMessagingEnabled(context) ||
                isEmailEnabled(context) ||
                isNotificationEnabled() ||
                isLocationEnabled() ||
                isProximityEnabled() ||
                isPushEnabled() ||
                isBeaconEnabled() ||
                isAnalyticsEnabled();
    }

    // Components
    private AnalyticsComponent analyticsComponent;
    /**
     * The three components are looked up once in onCreate and reused by the bind and toggle
     * methods, so they are null until onCreate has run.
     */
    private PushAppComponent pushComponent;
    private BeaconComponent beaconComponent;

    // Helpers
    private BackgroundLocationHelper visitorLocationHelper;
    /**
     * attendeeLocationHelper serves the beacon row and visitorLocationHelper the push row. Each
     * one is asked separately in onRequestPermissionsResult whether a result belongs to it.
     */
    private BackgroundLocationHelper attendeeLocationHelper;

    // Views
    private SettingsItemView attendeeListItem;
    /**
     * Each row field stays null unless onCreateView added that row, and every bind method returns
     * early on null. A row's field and its enabled check must therefore stay in step.
     */
    private SettingsItemView messagingItem;
    private SettingsItemView emailItem;
    private SettingsItemView productItem;
    private SettingsItemView pushItem;
    private SettingsItemView beaconItem;
    private SettingsItemView analyticsItem;
    private SettingsItemView analyticsConsentItem;

    /**
     * Both hybrid rows are created together under isAnalyticsEnabled. bindInPersonItems binds them
     * only when both are non-null.
     */
    private SettingsItemHybridView inPersonItem;
    private SettingsItemHybridView atHomeItem;

    // Reset button
    private Button resetButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Components
        Product product = Product.getInstance();
        // Later code dereferences these results without a null check, so each component must be
        // registered with the Product.
        analyticsComponent = product.getAppComponent(AnalyticsComponent.class);
        pushComponent = product.getAppComponent(PushAppComponent.class);
        beaconComponent = product.getAppComponent(BeaconComponent.class);

        // Helpers
        attendeeLocationHelper = new BackgroundLocationHelper(
                1010,
                getString(R.string.beacon_location_title), getString(R.string.beacon_location_message),
                getString(R.string.beacon_location_settings_title),
                getString(R.string.beacon_location_settings_message));
        // Built in onCreate rather than in a field initializer because getString needs the
        // fragment attached to a context.
        visitorLocationHelper = new BackgroundLocationHelper(
                1011,
                getString(R.string.push_location_title), getString(R.string.push_location_message),
                getString(R.string.push_location_settings_title),
                getString(R.string.push_location_settings_message));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built in code, so inflater and container are not used. The order of
        // addView calls is the order of rows on screen.
        FragmentActivity activity = getActivity();

        // The scroll view and linear layout
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        // Params
        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // layoutParams is used for section headers and the privacy text, relativeLayoutParams for
        // rows. Both are full width and wrap their content in height.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Create the sections
        if (hasAttendeeSection()) {
            // A header is added only when at least one row under it will be added, so no empty
            // section is shown.
            final SettingsSectionView attendeeSection = new SettingsSectionView(getActivity());
            attendeeSection.setTitle(SEMANTICS.settingsAttendeeSectionTitle());
            attendeeSection.setSubtitle(SEMANTICS.settingsAttendeeSectionSubtitle());
            linearLayout.addView(attendeeSection, layoutParams);
        }

        // Add all the settings items
        if (isAttendeeListEnabled()) {
            // Creating the row is what makes bindProfileListItem do anything; the same pattern
            // holds for every row below.
            attendeeListItem = new SettingsItemView(getActivity());
            linearLayout.addView(attendeeListItem, relativeLayoutParams);
        }
        if (isMessagingEnabled(getContext())) {
            messagingItem = new SettingsItemView(getActivity());
            linearLayout.addView(messagingItem, relativeLayoutParams);
        }
        if (isEmailEnabled(getContext())) {
            emailItem = new SettingsItemView(getActivity());
            linearLayout.addView(emailItem, relativeLayoutParams);
        }

        // Covers productItem, beaconItem and pushItem, matching the three checks in
        // hasNotificationSection.
        if (hasNotificationSection()) {
            final SettingsSectionView notificationSection = new SettingsSectionView(getActivity());
            notificationSection.setTitle(SEMANTICS.settingsNotificationSectionTitle());
            notificationSection.setSubtitle(SEMANTICS.settingsNotificationSectionSubtitle());
            linearLayout.addView(notificationSection, layoutParams);
        }

        if (isNotificationEnabled()) {
            productItem = new SettingsItemView(getActivity());
            linearLayout.addView(productItem, relativeLayoutParams);
        }
        if (isBeaconEnabled()) {
            beaconItem = new SettingsItemView(getActivity());
            linearLayout.addView(beaconItem, relativeLayoutParams);
        }
        if (isPushEnabled()) {
            pushItem = new SettingsItemView(getActivity());
            linearLayout.addView(pushItem, relativeLayoutParams);
        }
        // Groups analyticsItem and analyticsConsentItem, which are created under isLocationEnabled
        // and isProximityEnabled.
        if (hasLocationSection()) {
            final SettingsSectionView locationSection = new SettingsSectionView(getActivity());
            locationSection.setTitle(SEMANTICS.settingsAnalyticsSectionTitle());
            linearLayout.addView(locationSection, layoutParams);
        }
        if (isLocationEnabled()) {
            analyticsItem = new SettingsItemView(getActivity());
            linearLayout.addView(analyticsItem, relativeLayoutParams);
        }
        if (isProximityEnabled()) {
            analyticsConsentItem = new SettingsItemView(getActivity());
            linearLayout.addView(analyticsConsentItem, relativeLayoutParams);
        }

        // Privacy section
        if (CONFIG.isSettingsShowTermsConditions()) {
            // The privacy header and its text are added as a pair under one config flag, with no
            // bound row.
            final SettingsSectionView privacySection = new SettingsSectionView(getActivity());
            privacySection.setTitle(getString(R.string.settings_privacy));
            linearLayout.addView(privacySection, layoutParams);

            final TextView privacyText = new AzimovTextView(getActivity());
            privacyText.setTextAppearance(R.style.SettingsPrivacyText);
            privacyText.setText(SEMANTICS.settingsTermsConditionsText());
            // Left padding only, converted from dp so the inset is the same on every screen
            // density.
            privacyText.setPadding(Util.dpToPx(17), 0, 0, 0);
            linearLayout.addView(privacyText, relativeLayoutParams);
        }

        if (isAnalyticsEnabled()) {
            final SettingsSectionView analyticsSection = new SettingsSectionView(getActivity());
            analyticsSection.setTitle(SEMANTICS.settingsHybridSectionTitle());
            linearLayout.addView(analyticsSection, layoutParams);

            // In person / at home items
            inPersonItem = new SettingsItemHybridView(getActivity());
            atHomeItem = new SettingsItemHybridView(getActivity());
            // In-person is added before at-home, so it is shown first.
            linearLayout.addView(inPersonItem, relativeLayoutParams);
            linearLayout.addView(atHomeItem, relativeLayoutParams);
        }

        // Reset button
        if (AttendeeApi.getInstance().isResetAllowed() && CONFIG.showResetButton()) {
            // Setup view
            resetButton = new AzimovButton(getActivity());
            // The margins can only be set once the button has layout params from its parent, so
            // they are set on the first global layout pass.
            resetButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs once; otherwise every later
                    // layout pass would set the margins again.
                    resetButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Set margins
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout
                            .LayoutParams) resetButton.getLayoutParams();
                    int gap = Util.dpToPx(8);
                    linearLayoutParams.setMargins(gap, gap, gap, 0);
                }
            });

            // Add to layout
            layoutParams = new LinearLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A new params object is used because the earlier one is shared with the section
            // headers, and the margins set on the button's params would otherwise shift them too.
            linearLayout.addView(resetButton, layoutParams);
        }

        // And done!
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bind various items
        bindProfileListItem();
        // Runs after onCreateView has set the row fields. Each bind returns early for a row that
        // was not created, so the call order only matters for rows that share state, which none of
        // these calls change.
        bindMessagingItem();
        bindEmailItem();
        bindProductItem();
        bindAnalyticsItem();
        bindAnalyticsConsentItem();
        bindPushItem();
        bindBeaconItem();
        bindInPersonItems();

        // Setup reset button
        setupResetButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handle the events of beacon location
        Boolean beacon = attendeeLocationHelper.onRequestPermissionsResult(this, requestCode, grantResults);
        // A null result leaves the beacon switch as it is. Otherwise the switch takes the returned
        // value and the service is not touched here.
        if (beacon != null) {
            beaconItem.setChecked(beacon);
        }

        // Handle events of visitor location
        Boolean push = visitorLocationHelper.onRequestPermissionsResult(this, requestCode, grantResults);
        // Unlike the beacon case, the push result also goes to the push service, so the stored
        // state and the switch agree.
        if (push != null) {
            pushComponent.getService().setPushEnabled(push);
            pushItem.setChecked(push);
        }
    }
    
    //region Enabled states helpers

    /**
     * Has attendee section
     */
    private boolean hasAttendeeSection() {
        // Mirrors the three checks that create the attendee-list, messaging and email rows.
        return
                isAttendeeListEnabled() ||
                        isMessagingEnabled(getContext()) ||
                        isEmailEnabled(getContext());
    }

    /**
     * Check if attendee profile is enabled and exists
     */
    private static Boolean isAttendeeListEnabled() {
        // Needs both the config flag and the attendee_list permission; the boxed result is unboxed
        // wherever it is used in a condition.
        return CONFIG.isSettingsShowAttendeeOptin()
                && Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_list);
    }

    /**
     * Check if messaging is enabled and exists
     */
    private static Boolean isMessagingEnabled(Context context) {
        return CONFIG.isSettingsShowDirectMessageOptin() && AttendeeMessagingApi.canSendInstant(context);
    }

    /**
     * Check if email is enabled and exists
     */
    private static Boolean isEmailEnabled(Context context) {
        return CONFIG.isSettingsShowEmailOptin() && AttendeeMessagingApi.canSendEmail(context);
    }

    /**
     * Has the notification section
     *
     * @return - True if any of the notifications options are enabled
     */
    private boolean hasNotificationSection() {
        // Mirrors the creation checks for productItem, beaconItem and pushItem.
        return isNotificationEnabled() || isBeaconEnabled() || isPushEnabled();
    }

    /**
     * Return true if notifications, and push are enabled
     */
    private static boolean isNotificationEnabled() {
        // The product row needs the config flag and the push component's config to report enabled.
        return CONFIG.isSettingsShowPushNotifOptin()
                && Product.getInstance().getAppComponent(PushAppComponent.class).getConfig().isEnabled();
    }

    /**
     * Has the location section
     *
     * @return - True if any of the location options are enabled
     */
    private boolean hasLocationSection() {
        // True when the analytics row or the consent row will be created.
        return isLocationEnabled() || isProximityEnabled();
    }

   /**
     * Check whether location is enabled according to config or not.
     */
    private static boolean isLocationEnabled() {
        // Only the config flag is checked; no component state is consulted.
        return CONFIG.isSettingsShowAnalyticsOptin();
    }
    private static boolean isProximityEnabled() {
        return CONFIG.isSettingsShowAnalyticsTrackUserId();
    }

    /**
     * Check whether beacons are enabled, these are enabled if component is enabled
     * and view config has the beacon settings enabled
     */
    private static boolean isBeaconEnabled() {
        // The beacon row needs the config flag and a beacon delegate manager that reports itself
        // available.
        return
                CONFIG.isSettingsShowIbeacon() &&
                        Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().isAvailable();
    }

    /**
     * Is push enabled, checks for both sections push notification as well as component
     */
    private static boolean isPushEnabled() {
        // Uses the push config's visibility flag, unlike isNotificationEnabled, which uses its
        // enabled flag.
        return CONFIG.isSettingsShowPushLocation()
                && Product.getInstance().getAppComponent(PushAppComponent.class).getConfig().isVisible();
    }

    /**
     * Check whether the in person / at home section is enabled according to config
     */
    private static boolean isAnalyticsEnabled() {
        // Gates the hybrid header and both hybrid rows.
        return CONFIG.isEnableHybridTimeZoneSetting();
    }

    //endregion

    //region Resolution of preference views, and their mapping to product

    /**
     * Simple updater that will build the view
     */
    private static class SettingsItemViewUpdater {

        /**
         * Each constructor sets only one of the two view fields. apply needs the SettingsItemView
         * constructor and applyHybrid needs the hybrid one, or the other field is null.
         */
        SettingsItemViewUpdater(SettingsItemView itemView) {
            this.itemView = itemView;
        }

        SettingsItemViewUpdater(SettingsItemHybridView hybridItemView) {
            this.hybridItemView = hybridItemView;
        }

        private SettingsItemView itemView;

        private SettingsItemHybridView hybridItemView;

        /**
         * Defaults used when a setter is not called: no title or subtitle, unchecked, enabled, and
         * no listeners.
         */
        private String title = null;
        private String subtitle = null;
        private boolean checked = false;
        private boolean enabled = true;

        private CompoundButton.OnCheckedChangeListener checkListener = null;
        private View.OnClickListener clickListener = null;

        /**
         * Each setter only stores its value and returns this, so calls can be chained. Nothing
         * reaches the view until apply or applyHybrid.
         */
        public SettingsItemViewUpdater setChecked(boolean check) {
            this.checked = check;
            return this;
        }

        public SettingsItemViewUpdater setEnabled(boolean isEnabled) {
            this.enabled = isEnabled;
            return this;
        }

        public SettingsItemViewUpdater setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.checkListener = listener;
            return this;
        }

        public SettingsItemViewUpdater setOnClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public SettingsItemViewUpdater setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public SettingsItemViewUpdater setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Pushes all six values every time, including null listeners. Rebinding a row therefore
         * replaces or clears whatever listeners it had.
         */
        public void apply() {
            itemView.setTitle(title);
            itemView.setSubtitle(subtitle);
            itemView.setEnabled(enabled);
            // The checked state is set while the new listener is not yet attached, so the new
            // listener is not in place when the initial state is applied.
            itemView.setChecked(checked);
            itemView.setOnCheckedChangeListener(checkListener);
            itemView.setOnClickListener(clickListener);
        }

        /**
         * Like apply but without setEnabled, so a hybrid row's enabled state is never changed
         * here.
         */
        public void applyHybrid() {
            hybridItemView.setTitle(title);
            hybridItemView.setSubtitle(subtitle);
            hybridItemView.setChecked(checked);
            hybridItemView.setOnCheckedChangeListener(checkListener);
            hybridItemView.setOnClickListener(clickListener);
        }
    }

    private void bindInPersonItems() {
        // Exactly one of the two rows ends up checked. It is in-person by default, and at-home
        // when Sync reports the attendee as at home.
        Boolean inPersonSetting = true;
        Boolean atHomeSetting = false;

        if (inPersonItem != null && atHomeItem != null) {
            // Both values flip together, so the pair is always opposite.
            if (Sync.isHybridAtHome()) {
                inPersonSetting = false;
                atHomeSetting = true;
            }

            // Build in person
            SettingsItemViewUpdater inPersonUpdater = new SettingsItemViewUpdater(inPersonItem);
            // Clicks, not check changes, drive these rows. The handler saves the choice and then
            // rebinds both rows from Sync.
            inPersonUpdater
                    .setTitle(SEMANTICS.settingsHybridInPersonText())
                    .setChecked(inPersonSetting)
                    .setOnClickListener(this::onInPersonClicked)
                    .applyHybrid();

            // Build at home content
            SettingsItemViewUpdater atHomeUpdater = new SettingsItemViewUpdater(atHomeItem);
            atHomeUpdater
                    .setTitle(SEMANTICS.settingsHybridAtHomeText())
                    .setChecked(atHomeSetting)
                    .setOnClickListener(this::onAtHomeClicked)
                    .applyHybrid();
        }
    }

    /**
     * When at home is clicked
     */
    private void onAtHomeClicked(View view) {
        // Save state of the attendee
        Sync.setHybridAtHome(true);

        // Update the various items
        bindInPersonItems();

        // Track the analytics
        AttendeePresenceTrackEvent event = new AttendeePresenceTrackEvent("atHome");
        // Tracked after the state is saved and the rows are rebound. The lambda passes the event
        // through unchanged.
        analyticsComponent.getAnalyticsTrackUseCase().trackEvent(event, trackEvent -> trackEvent);
    }

    /**
     * When in person is clicked
     */
    private void onInPersonClicked(View view) {
        // Save state of the attendee
        Sync.setHybridAtHome(false);

        // Update the various items
        bindInPersonItems();

        // Track the analytics
        AttendeePresenceTrackEvent event = new AttendeePresenceTrackEvent("inPerson");
        // Same order as onAtHomeClicked, with the other presence value and false saved to Sync.
        analyticsComponent.getAnalyticsTrackUseCase().trackEvent(event, trackEvent -> trackEvent);
    }

    /**
     * Setup the attendee profile and related items
     */
    private void bindProfileListItem() {
        // Only if we have it
        if (attendeeListItem == null) {
            return;
        }

        // The switch is on when the attendee is not a guest.
        SettingsItemViewUpdater updater = new SettingsItemViewUpdater(attendeeListItem);
        updater
                .setTitle(SEMANTICS.settingsAttendeeOptin())
                .setSubtitle(SEMANTICS.settingsAttendeeOptinSubtitle())
                .setChecked(!AttendeeApi.getInstance().isGuest())
                .setOnCheckedChangeListener(this::onProfileListToggled)
                .apply();
    }

    /**
     * When profile list is toggled, we will show the dialog and/or update the user
     */
    private void onProfileListToggled(CompoundButton view, boolean checked) {
        // refreshPrivacyItems runs when the request finishes, because the messaging and email rows
        // are enabled only for non-guests.
        showProfileListDialog(checked, this::refreshPrivacyItems);
    }

    /**
     * Will show the profile dialog when required
     */
    public static void showProfileListDialog(boolean checked, Runnable onSuccess) {
        // Public and static, so it can run without this fragment. The progress dialog cannot be
        // cancelled, and it stays up until the profile request reports back.
        final DialogFragment messagingDialog = DialogController.showProgressDialog(
                checked ? SEMANTICS.settingsAttendeeOptin() : SEMANTICS.settingsAttendeeOptout(), 0);
        messagingDialog.setCancelable(false);

        // The on finished listener
        OnFinishListener onFinishListener = success -> {
            // Only a non-null true result saves the opt-out flag. It is the opposite of checked:
            // opting in (checked true) saves false, and a failed request leaves the flag
            // unchanged.
            if (success != null && success) {
                Sync.setAttendeeListOptOut(!checked);
            }

            // On finish run to modify dialog fragment
            Util.runOnMainThread(() -> {
                // The dismiss is guarded because the dialog may no longer be resumed when the
                // result arrives.
                if (messagingDialog.isResumed()) {
                    messagingDialog.dismiss();
                }

                // Runs on success and on failure alike, so callers get a chance to refresh in both
                // cases.
                onSuccess.run();
            });

            // Posted on the thread that delivered the result, outside the main-thread block,
            // whether or not the request succeeded.
            BusProvider.post(new AttendeeApi.OnAttendeeProfileUpdated());
        };

        // Get the API
        AttendeeApi api = AttendeeApi.getInstance();
        // Checked shows the profile and unchecked hides it; both share the same finish listener.
        if (checked) {
            api.showProfile(onFinishListener);
        } else {
            api
                    .hideProfile(onFinishListener);
        }
    }


    /**
     * Setup the push item, what it does and its on/off initial state
     */
    private void bindPushItem() {
        // Only if we have it
        if (pushItem == null) {
            return;
        }

        // Check if push is checked
        boolean isPushChecked = visitorLocationHelper.hasFineLocation() && pushComponent.getService().isRegistered();

        // Show it
        SettingsItemViewUpdater updater = new SettingsItemViewUpdater(pushItem);
        // The switch is on only when the visitor helper has fine location and the push service is
        // registered; either one missing shows it off.
        updater
                .setTitle(SEMANTICS.settingsPushLocation())
                .setSubtitle(SEMANTICS.settingsPushLocationSubtitle())
                .setChecked(isPushChecked)
                .setOnCheckedChangeListener(this::onPushToggled)
                .apply();
    }

    /**
     * When push settings toggled we will issue the relevant events
     * to Component, opting in, and opting out
     */
    private void onPushToggled(CompoundButton view, boolean checked) {
        // Push is stored as whatever the helper returns now. A permission result that arrives
        // later reaches the service and the switch through onRequestPermissionsResult.
        if (checked) {
            // Opt in as far as the location helper allows
            pushComponent.getService().setPushEnabled(visitorLocationHelper.enable(this));
        } else {
            // Simply opt out
            pushComponent.getService().setPushEnabled(false);
        }
    }


    /**
     * Setup the beacon related on/off state
     */
    private void bindBeaconItem() {
        // Only if we have it
        if (beaconItem == null) {
            return;
        }

        // Check if beacon is checked
        boolean isBeaconChecked = attendeeLocationHelper.hasFineLocation() &&
                beaconComponent.getBeaconDelegateManager().isEnabled();

        // Show it
        SettingsItemViewUpdater updater = new SettingsItemViewUpdater(beaconItem);
        // The switch is on only when the attendee helper has fine location and the beacon manager
        // is enabled.
        updater
                .setTitle(SEMANTICS.settingsBeacons())
                .setSubtitle(SEMANTICS.settingsBeaconsSubtitle())
                .setChecked(isBeaconChecked)
                .setOnCheckedChangeListener(this::onLocationToggled)
                .apply();
    }

    /**
     * When location toggled we will mark the fact that we want location enabled
     * for the product
     */
    private void onLocationToggled(CompoundButton view, boolean checked) {
        // Turning on first goes through the location helper. Its result, rather than the switch
        // position, is what is requested from the beacon manager.
        if (checked) {
            // Enable as far as the location helper allows
            boolean enabled = attendeeLocationHelper.enable(this);
            setBeaconEnabled(view, enabled);
        } else {
            setBeaconEnabled(view, false);
        }
    }


    /**
     * Helper that will set the beacon status
     */
    private void setBeaconEnabled(final CompoundButton view, boolean enabled) {
        // The beacon manager reports the state it settled on, and the switch is set to that value.
        // For example, a refused enable turns the switch back off.
        beaconComponent.getBeaconDelegateManager().requestEnable(getActivity(), enabled, check -> {
            // Update to set the final value
            view.setChecked(check);
        });
    }

    /**
     * Setup the messaging related on/off state
     */
    private void bindMessagingItem() {
        // Only if we have it
        if (messagingItem == null) {
            return;
        }

        // Kept in a local so the click handler can reuse the same opt-in title for its progress
        // dialog.
        final String title = SEMANTICS.settingsDirectMessageOptin();

        SettingsItemViewUpdater updater = new SettingsItemViewUpdater(messagingItem);
        updater
                .setTitle(title)
                .setSubtitle(SEMANTICS.settingsDirectMessageOptinSubtitle());

        // Disabled while opted out of the attendee list
        if (AttendeeApi.getInstance().isGuest()) {
            // A guest gets a disabled row with the default unchecked state and no click listener,
            // because apply clears listeners.
            updater.setEnabled(false);
        } else {
            updater
                    .setChecked(AttendeeMessagingApi.isInstantAllowedForUser())
                    .setOnClickListener(view -> {
                        // The click listener receives the row itself, which is cast back to read
                        // the state the user just chose.
                        SettingsItemView settingsView = (SettingsItemView) view;
                        boolean isChecked = settingsView.isChecked();

                        final DialogFragment messagingDialog = DialogController.showProgressDialog(
                                isChecked ? title : SEMANTICS.settingsDirectMessageOptout(), 0);


                        // The chosen state is sent as is, and the outcome arrives later in the
                        // callback.
                        AttendeeMessagingApi.getInstance().setInstantAllowed(isChecked, success -> {
                            Util.runOnMainThread(() -> {
                                // A null or false result counts as failure. The user sees a toast
                                // and the row goes back to its previous state; for example, a
                                // failed opt-in returns it to unchecked.
                                if (success == null || !success) {
                                    AlertUtil.createToast().setMessageResource(R.string.settings_update_failed).show();
                                    settingsView.setChecked(!isChecked);

                                }

                                // The progress dialog is dismissed after both success and failure.
                                messagingDialog.dismiss();
                            });
                        });
                    });
        }

        // Applied in both branches, so the guest and non-guest setups both reach the view.
        updater.apply();
    }

    /**
     * Setup the email related on/off state
     */
    private void bindEmailItem() {
        // Only if we have it
        if (emailItem == null) {
            return;
        }

        // Same flow as bindMessagingItem, but for email permission, with its own titles and API
        // call.
        final String title = SEMANTICS.settingsEmailOptin();

        SettingsItemViewUpdater updater = new SettingsItemViewUpdater(emailItem);
        updater
                .setTitle(title)
                .setSubtitle(SEMANTICS.settingsEmailOptinSubtitle());

        // Disabled while opted out of the attendee list
        if (AttendeeApi.getInstance().isGuest()) {
            // Guests get a disabled row with no listener, as with messaging.
            updater.setEnabled(false);
        } else {
            updater
                    .setChecked(AttendeeMessagingApi.isEmailAllowedForUser(getContext()))
                    .setOnClickListener(view -> {
                        SettingsItemView settingsView = (SettingsItemView) view;
                        boolean isChecked = settingsView.isChecked();

                        final DialogFragment emailDialog = DialogController.showProgressDialog(
                                isChecked ? title : SEMANTICS.settingsEmailOptout(), 0);

                        // Failure, including a null result, reverts the row and shows the same
                        // toast as messaging.
                        AttendeeMessagingApi.getInstance().setEmailAllowed(isChecked, success -> {
                            Util.runOnMainThread(() -> {
                                if (success == null || !success) {
                                    AlertUtil.createToast().setMessageResource(R.string.settings_update_failed).show();
                                    settingsView.setChecked(!isChecked);
                                }

                                emailDialog.dismiss();
                            });
                        });
                    });
        }

        updater.apply();
    }

    /**
     * Setup the notification related on/off state
     */
    private void bindProductItem() {
        // Only if we have it
        if (productItem == null) {
            return;
        }

        // The push component is fetched from the Product again here instead of using the cached
        // pushComponent. The switch maps straight to the service's opted-in state.
        SettingsItemViewUpdater updater = new SettingsItemViewUpdater(productItem);
        updater
                .setTitle(SEMANTICS.settingsPushOptin())
                .setSubtitle(SEMANTICS.settingsPushOptinSubtitle())
                .setChecked(Product.getInstance().getAppComponent(PushAppComponent.class).getService().isOptedIn())
                .setOnCheckedChangeListener((view, checked) -> {
                    // Each toggle is written straight to the push service, with no dialog and no
                    // result check.
                    Product.getInstance().getAppComponent(PushAppComponent.class).getService().setOptedIn(checked);
                })
                .apply();
    }

    /**
     * When privacy items are refreshed
     */
    private void refreshPrivacyItems() {
        // Only these two rows depend on guest status, so only they are rebound after a profile
        // change.
        bindMessagingItem();
        bindEmailItem();
    }

    /**
     * Setup analytics related on/off state
     */
    private void bindAnalyticsItem() {
        // Only if we have it
        if (analyticsItem == null) {
            return;
        }

        SettingsItemViewUpdater updater = new SettingsItemViewUpdater(analyticsItem);
        // The switch reflects whether the analytics use case is currently enabled.
        updater
                .setTitle(SEMANTICS.settingsAnalyticsOptinTitle())
                .setChecked(analyticsComponent.getAnalyticsUseCase().isEnabled())
                .setOnCheckedChangeListener(this::onAnalyticsToggled)
                .apply();
    }


    /**
     * Setup analytics related on/off state
     */
    private void bindAnalyticsConsentItem() {
        // Only if we have it
        if (analyticsConsentItem == null) {
            return;
        }

        AnalyticsUseCase auc = analyticsComponent.getAnalyticsUseCase();

        SettingsItemViewUpdater updater = new SettingsItemViewUpdater(analyticsConsentItem);
        // The switch is on when analytics is not anonymous. It can only be changed while analytics
        // is enabled, which onAnalyticsToggled keeps up to date.
        updater
                .setTitle(SEMANTICS.settingsAnalyticsUserTrackingOptinTitle())
                .setChecked(!auc.isAnonymous())
                .setEnabled(auc.isEnabled())
                .setOnCheckedChangeListener(this::onConsentToggled)
                .apply();
    }

    /**
     * When analytics toggled update settings, integrate with component
     */
    private void onAnalyticsToggled(CompoundButton view, boolean checked) {
        // Toggle the service
        AnalyticsUseCase auc = analyticsComponent.getAnalyticsUseCase();
        // Starting or stopping the use case is what later makes isEnabled report the new state.
        if (checked) {
            auc.start();
        } else {
            auc.stop();
        }

        // Enable or disable
        if (analyticsConsentItem != null) {
            // Keeps the consent row usable only while analytics is on, matching its initial setup
            // in bindAnalyticsConsentItem.
            analyticsConsentItem.setEnabled(checked);
        }
    }

    /**
     * Privacy settings toggled, we will issue the event
     */
    private void onConsentToggled(CompoundButton view, boolean checked) {
        applyPrivacySetting(checked);
    }

    /**
     * Apply the privacy setting
     */
    private void applyPrivacySetting(boolean checked) {
        // The event records whether analytics is on and the new consent value, and is tracked
        // before anonymity changes.
        boolean analyticsEnabled = analyticsComponent.getAnalyticsUseCase().isEnabled();
        PrivacySettingTrackEvent event = new PrivacySettingTrackEvent(analyticsEnabled, checked);
        analyticsComponent.getAnalyticsTrackUseCase().trackEvent(event, trackEvent -> trackEvent);

        // Update anonymity and the current user
        analyticsComponent.getAnalyticsUseCase().setAnonymous(!checked);
        // The current user is identified again after anonymity changes. Anonymity is the inverse
        // of consent: checked true sets anonymous false.
        analyticsComponent.getIdentifyUseCase().identify(
                Product.getInstance().getAppComponent(UserManager.class).getCurrentUser());
    }

    /**
     * Setup the reset button.
     */
    private void setupResetButton() {
        // Does nothing unless onCreateView created the button.
        if (resetButton == null) {
            return;
        }

        // Image drawable
        Reflect.setBackground(resetButton,
                ContextCompat.getDrawable(requireActivity(), R.drawable.reset_button_background));

        // The same 8 dp margins are also set by the first-layout listener, so the value must match
        // in both places.
        int gap = Util.dpToPx(8);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) resetButton.getLayoutParams();
        layoutParams.setMargins(gap, gap, gap, 0);

        // Text & Color
        resetButton.setText(R.string.reset_app);
        // The text color is set only when the color resolves to non-null; otherwise the button
        // keeps its default color.
        final Theme.GetColor getColor = Theme.GetColor.create(getContext());
        getColor.setResource(R.color.reset_button_text);
        Integer color = getColor.resolve();
        if (color != null) {
            resetButton.setTextColor(color);
        }

        // OnClick listener
        resetButton.setOnClickListener(this::showResetDialog);
    }

    /**
     * Show the reset button dialog
     */
    private void showResetDialog(View view) {
        // The dialog uses the activity as its context, and the reset runs only from the positive
        // button.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.reset_app);
        alertDialog.setMessage(R.string.reset_app_message);
        alertDialog.setPositiveButton(android.R.string.ok, this::onResetConfirmed);
        // A null listener on Cancel just closes the dialog.
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        alertDialog.create().show();
    }

    /**
     * Resets the attendee and restarts the app
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        // The attendee is reset before the restart; neither dialog argument is used.
        AttendeeApi.getInstance().reset();

        DualScreenUtils.restartApp(getActivity());
    }

    /**
     * Track the screen view
     */
    protected void trackScreenView() {
        // Skipped while the fragment has no nav or context, so onResume can call it safely in
        // either case.
        if (getNav() == null || getContext() == null) {
            return;
        }

        // Screen view event
        SettingsScreenView myScreenView = new SettingsScreenView(getNav());

        // Track it
        ScreenViewUtil.trackScreenView(myScreenView);
    }

    //endregion

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen logs another screen view. Nothing is
        // tracked while getNav() or getContext() is null.
        trackScreenView();
    }
}
