package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.database.attendee.AttendeeDbUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.enums.CountFor;
import com.selbero.azimov.fragments.LoginPlaceholder_F;
import com.selbero.azimov.interfaces.BackPressObserver;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.SectionWithListView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveApi;

/**
 * Hosts a fragment for session content inside a container view. Attendees who are not logged in
 * see a login placeholder instead.
 */
public abstract class SessionLiveSection extends DetailsSectionImpl implements LifeCycleObserver, SectionWithListView {

    /**
     * The current fragment
     */
    private Fragment currentFragment;

    /**
     * The top offset
     */
    protected int topOffset;

    /**
     * Constructor.
     *
     * @param data    the cursor
     * @param view    the view
     * @param details the data object
     */
    public SessionLiveSection(Cursor data, DetailsView view, DataObject details) {
        super(data, view, details);
    }

    /**
     * Show the fragment
     *
     * @param fragment         the fragment
     * @param requireContainer true if we require the container
     */
    private void showFragment(Fragment fragment, boolean requireContainer) {
        // Does nothing without an activity or a fragment.
        FragmentActivity activity = getActivity();

        if (activity == null || fragment == null) {
            return;
        }

        // Skip similar fragment
        if (currentFragment != null &&
                fragment.getClass().getName().equals(
                        currentFragment.getClass().getName()
                )
        ) {
            // A fragment of the same class as the current one is not shown again, so its new
            // arguments are dropped. A switch between the placeholder and the real fragment still
            // goes through.
            return;
        }

        // Loads triggered by events need the container to be in the activity already. onShow
        // passes false and skips this check.
        if (requireContainer && activity.findViewById(getContainerId()) == null) {
            return;
        }

        // Update the current fragment
        this.currentFragment = fragment;

        // Refresh the display
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(getContainerId(), fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Get what the count is for
     *
     * @return the count target
     */
    protected abstract CountFor getCountFor();

    /***********************
     * Abstract methods
     ***********************/

    /**
     * Get the container id.
     *
     * @return the container id
     */
    protected abstract int getContainerId();

    /**
     * Get the placeholder icon resource
     *
     * @return the placeholder icon resource
     */
    protected abstract int getPlaceholderIconRes();

    /**
     * Get the placeholder title
     *
     * @return the placeholder title
     */
    protected abstract String getPlaceholderTitle();

    /**
     * Create the fragment
     *
     * @return the fragment
     */
    protected abstract Fragment createFragment();

    /**********************
     * Implemented methods
     **********************/

    @Override
    public void onShow() {
        // Load the fragment
        loadFragment(false);
    }

    @Override
    protected View createView(ViewGroup parent) {
        // Create the view group to load into
        FrameLayout view = new FrameLayout(parent.getContext());

        // Set the layout params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        // topOffset must be set before the view is created, because it is only read here.
        params.setMargins(0, topOffset, 0, 0);
        view.setLayoutParams(params);

        // Set the view id so we can load the fragment into it
        view.setId(getContainerId());

        return view;
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled only by a current fragment that implements BackPressObserver. Otherwise
        // false is returned and normal back handling goes on.
        if (currentFragment != null && currentFragment.isAdded() &&
                currentFragment instanceof BackPressObserver) {
            return ((BackPressObserver) currentFragment).onBackPressed();
        } else {
            return false;
        }
    }

    @Override
    public void registerBus() {
        BusProvider.register(this);
    }

    @Override
    public void unregisterBus() {
        BusProvider.unregister(this);
    }

    /**
     * Load the fragment
     *
     * @param requireContainer requires container
     */
    protected void loadFragment(boolean requireContainer) {
        boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();
        boolean isAttendeeDatabaseDownloaded = AttendeeDbUtil.getSqliteDatabase() != null;

        Fragment fragment;
        Bundle b = new Bundle();
        // The real fragment needs a login, an open attendee database and a loaded attendee.
        // Missing any of them shows the placeholder.
        if (loggedIn && isAttendeeDatabaseDownloaded && AttendeeApi.getInstance().getAttendee() != null) {
            fragment = createFragment();
            // The fragment finds its session through this key, built from the details object.
            b.putString("details_session_id", SessionLiveApi.buildSessionKey(dataObject));
        } else {
            fragment = new LoginPlaceholder_F();
            b.putString("KEY_TITLE", getPlaceholderTitle());
            b.putInt("KEY_PICTURE_RES_ID", getPlaceholderIconRes());
        }

        // Apply the arguments
        fragment.setArguments(b);

        // Show the fragment
        showFragment(fragment, requireContainer);
    }

    @Override
    public boolean isHeaderHidden() {
        return false;
    }

    /**
     * Whether the section content is shown
     *
     * @return true to show the content
     */
    @Override
    public boolean showsContent() {
        return true;
    }

    /**
     * Only stores the value. It applies the next time createView runs.
     */
    @Override
    public void setTopOffset(int top) {
        // Store the top offset
        topOffset = top;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BusProvider.register(this);
    }

    /**
     * On attendee DB download event
     *
     * @param event the event
     */
    @Subscribe
    protected void onAttendeeDbDownload(AttendeeApi.OnAttendeeDbReady event) {
        // Reloads both when the attendee database becomes ready and on login, since both decide
        // which fragment is shown.
        loadFragment(true);
    }

    /**
     * On attendee login event
     *
     * @param event the login event
     */
    @Subscribe
    protected void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        // Reload the fragment
        loadFragment(true);
    }

    @Override
    public String getCountText() {
        int count = SessionLiveApi.getInstance().getCount(
                dataObject,
                getCountFor()
        );

        // Example: a count of 3 gives "(3)". Zero or less gives an empty string.
        return count > 0 ? "(" + count + ")" : "";
    }
}
