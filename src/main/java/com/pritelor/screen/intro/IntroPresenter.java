/*
 * Drives each intro page's action and tells the intro pages when to advance by posting
 * OnNextIntroPage events on the Otto bus. performIntroAction switches on the intro type and starts
 * a login, profile opt-in, network link, beacon or location enable, or badge activation. Their
 * callbacks, handlePermissionResult and the bus-delivered attendee login end in postNextIntroPage
 * once the step succeeds. Results that dismiss dialogs or show toasts are moved to the main thread
 * first. The presenter listens on the bus only between attachView and detachView, so a login that
 * arrives while detached is not seen.
 */
package com.pritelor.screen.intro;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.core.location.BackgroundLocationHelper;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.presenter.MvpPresenter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

/**
 * Holds one BackgroundLocationHelper for the beacon step and one for the location step.
 * handlePermissionResult offers every permission result to both, so which one reacts depends on
 * each helper's own handling of the request code.
 */
class IntroPresenter extends MvpPresenter<IntroView>
{
    // App context
    private final Context context = Controller.getAppContext();

    // Intro object
    private final Intro intro;

    // Beacon helper
    private final BackgroundLocationHelper beaconHelper =
            new BackgroundLocationHelper(
                    1010,
                    context.getString(R.string.D3),
                    context.getString(R.string.E3),
                    context.getString(R.string.G3),
                    context.getString(R.string.F3)
            );

    // Background location helper
    private final BackgroundLocationHelper locationHelper =
            new BackgroundLocationHelper(
                    1011,
                    context.getString(R.string.A3),
                    context.getString(R.string.B3),
                    context.getString(R.string.C3),
                    context.getString(R.string.H3)
            );

    IntroPresenter(Intro intro)
    {
        this.intro = intro;
    }

    private void enableBeacon(FragmentActivity fragmentActivity)
    {
        // Asks the beacon component to enable beacons for the activity; the answer comes back
        // through onBeaconResult.
        Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().requestEnable(fragmentActivity, true, this::onBeaconResult);
    }

    private void onBeaconResult(boolean permissionGranted)
    {
        // Advances whatever permissionGranted holds, so a refused beacon permission does not hold
        // the user on this page.
        postNextIntroPage();
    }

    private void handleAttendeesOptinResult(DialogFragment dialogFragment, Boolean result)
    {
        // Dismiss the given spinner
        if (null != dialogFragment && dialogFragment.isResumed())
        {
            // A spinner that is no longer resumed is left alone.
            dialogFragment.dismiss();
        }

        // Check for success
        if (null != result)
        {
            // A null result only dismisses the spinner; true advances, and false shows the s5
            // toast and keeps the user on this page.
            if (result)
            {
                // Post next page
                postNextIntroPage();
            }
            else
            {
                AlertUtil.createToast().setMessageResource(R.string.s5).show();
            }
        }
    }

    private void handleImportLinkedInResult(DialogFragment dialogFragment, Boolean result)
    {
        // Dismiss the given spinner
        if (null != dialogFragment && dialogFragment.isResumed())
        {
            dialogFragment.dismiss();
        }

        // Check for success
        if (null != result && result)
        {
            // Unlike the opt-in handler, a false or null link result shows no message and the page
            // simply stays.
            postNextIntroPage();
        }
    }

    private void onAttendeesOptin(DialogFragment dialogFragment, Boolean result)
    {
        // Moves to the main thread because the handler dismisses a dialog and may show a toast.
        Util.runOnMainThread(() -> {
            handleAttendeesOptinResult(dialogFragment, result);
        });
    }

    private void onImportLinkedIn(DialogFragment dialogFragment, Boolean result)
    {
        // Same main-thread hop as onAttendeesOptin, for the same dialog dismissal.
        Util.runOnMainThread(() -> {
            handleImportLinkedInResult(dialogFragment, result);
        });
    }

    private void onActivateBadgeResult(Boolean result)
    {
        // Runs on the calling thread with no main-thread hop; only a true result advances.
        if (null != result && result)
        {
            postNextIntroPage();
        }
    }

    @Override
    public void detachView()
    {
        super.detachView();
        // Unregistered after super.detachView so the bus stops delivering OnAttendeeLogin once the
        // view is gone.
        BusProvider.unregister(this);
    }

    @Override
    public void attachView(IntroView introView)
    {
        super.attachView(introView);
        // Registered only after the view is attached, so onAttendeeLogin can reach the view
        // through getView.
        BusProvider.register(this);
    }

    /**
     * Get the intro
     *
     * @return the attached intro
     */
    public Intro getIntro()
    {
        return intro;
    }

    /**
     * Post the next intro page
     */
    void postNextIntroPage()
    {
        // skip=false marks a normal advance; postSkipIntroPage sends the same event with true.
        BusProvider.post(new OnNextIntroPage(false));

    }

    /**
     * Attendee logged in
     *
     * @param login the login
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin login)
    {
        // On a LOGIN intro a login completes the step; on any other page the view is only told
        // about the login.
        if (null != intro && intro.getType() == Intro.IntroType.LOGIN)
        {
            postNextIntroPage();
            return;
        }

        IntroView introView = getView();
        if (null != introView)
        {
            introView.onAttendeeLoggedIn();
        }
    }

    /**
     * Handle the permission result
     *
     * @param requestCode   the request code
     * @param grantedResult the results
     */
    public void handlePermissionResult(int requestCode, int[] grantedResult)
    {
        IntroView introView = getView();
        // Only a view that is a Fragment attached to an activity can serve the helpers, so the
        // result is dropped otherwise.
        Fragment introFragment =
                introView instanceof Fragment
                        ? (Fragment) introView
                        : null;
        FragmentActivity fragmentActivity = null != introFragment
                ? introFragment.getActivity()
                : null;
        if (null == introFragment || null == fragmentActivity)
        {
            return;
        }

        // Check if the location result was success
        Boolean locationResult = locationHelper.onRequestPermissionsResult(introFragment, requestCode, grantedResult);
        // Location success advances directly, while beacon success must first enable beacons, and
        // that callback advances.
        if (null != locationResult && locationResult)
        {
            postNextIntroPage();
        }

        // Check if the beacon result was success
        Boolean result = beaconHelper.onRequestPermissionsResult(introFragment, requestCode, grantedResult);
        if (null != result && result)
        {
            enableBeacon(fragmentActivity);
        }
    }

    /**
     * Post a skip next intro page action
     */
    void postSkipIntroPage()
    {
        BusProvider.post(new OnNextIntroPage(true));
    }

    /**
     * Perform the given intro action
     *
     * @param fragment the fragment to launch the action in
     * @param intro    the intro
     */
    void performIntroAction(Fragment fragment, Intro intro)
    {
        // Each case starts one step; types not listed fall to default and advance at once.
        switch (intro.getType())
        {
            case LOGIN:
                // No advance here: for a LOGIN intro it comes from onAttendeeLogin when the bus
                // reports the login.
                AttendeeApi.getInstance().loginOrCheck(fragment.getActivity(), null, false);
                break;
            case ATTENDEES_OPTIN:
                // The spinner is shown before the call and passed to the callback so the result
                // handler can dismiss it.
                DialogFragment optInSpinner = DialogController.showDefaultProgressDialog();
                AttendeeApi.getInstance().showProfile((result) -> {
                    onAttendeesOptin(optInSpinner, result);
                });
                break;
            case IMPORT_LINKEDIN:

                // Check for linkedin
                SocialNetwork network = intro.getType() == Intro.IntroType.IMPORT_LINKEDIN
                        ? SocialNetwork.LINKEDIN
                        : null;

                // network above is always LINKEDIN in this case, because the type already matched
                // IMPORT_LINKEDIN. handleImportLinkedInResult dismisses this spinner.
                DialogFragment imporListDialog = DialogController.showDefaultProgressDialog();
                AttendeeApi.getInstance().linkNetwork(
                        fragment.getActivity(),
                        network,
                        (result) -> {
                            onImportLinkedIn(imporListDialog, result);
                        }
                );

                break;
            case IBEACON:
                // When enable returns true, beacons are enabled now. When it returns false nothing
                // more happens here, and handlePermissionResult is the other path that reaches
                // enableBeacon.
                if (beaconHelper.enable(fragment))
                {
                    enableBeacon(fragment.requireActivity());
                }
                break;
            // Badge activation goes through prepareLogin, and onActivateBadgeResult advances only
            // on true.
            case ACTIVATE_BADGE:
                // Activate badge
                AttendeeApi.getInstance().prepareLogin(
                        fragment.getActivity(),
                        this::onActivateBadgeResult
                );
                break;
            case LOCATION:
                // Advances at once when enable returns true; otherwise only a later true from
                // handlePermissionResult advances.
                if (locationHelper.enable(fragment))
                {
                    postNextIntroPage();
                }
                break;
            // Hybrid attendance needs no answer from the user: the flag is stored and the page
            // advances right away.
            case HYBRID_ATTENDANCE:
                // Info

                // Set to hybrid
                Sync.setHybridAtHome(true);

                postNextIntroPage();
                break;
            default:
                postNextIntroPage();
        }
    }
}
