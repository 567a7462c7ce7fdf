package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.MyProfileAdapter;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.analytics.MyProfileScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.otto.BadgeUpdate;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.viewholders.GridSpacingItemDecoration;

import java.util.List;

/**
 * Fragment for my profile
 */
public class MyProfile_Fragment extends AzimovFragmentImpl {

    /**
     * Recycler View
     */
    private RecyclerView recyclerView;
    /**
     * Bottom bar view
     */
    private BottomBarView bottomBar;
    /**
     * Adapter
     */
    private MyProfileAdapter adapter;
    /**
     * Whether the login popup may be shown
     */
    private boolean loginPopupAllowed = true;
    /**
     * Is the user currently logged in
     */
    private boolean loggedIn = false;

    /**
     * Update the bottom bar
     */
    private void updateBottomBar() {

        // The login dialog is only shown after the bottom bar has been rebuilt.
        boolean showLogin = false;

        if (bottomBar != null) {
            // The bar is emptied first so that repeated calls do not stack duplicate logout items.
            bottomBar.removeAllItems();
        }

        if (AttendeeApi.getInstance().isLoggedIn()) {

            // The logout item appears only when the user is logged in and the config enables it.
            // If bottomBar is null, the builder still receives null.
            if (CONFIG.isShowMyProfileLogoutButton()) {
                final String text = getString(R.string.j6);
                final BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(text, null);
                builder.setOnClickRunnable(() -> {
                    // Show confirmation dialog
                    DialogController.showLogoutDialog(false);
                });
                builder.setBottomBar(bottomBar);
                builder.build();
            }

            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }

        }


        // Show login popup?
        Prefs prefs = Prefs.getDefault();
        // The popup needs all three conditions: logged out, never shown before (a persisted
        // preference), and allowed for this fragment.
        if (!loggedIn && !prefs.getBoolean2("PREF_LOGIN_POPUP_SHOWED", false) && loginPopupAllowed) {
            // The flag is saved before the dialog opens, so the popup is shown at most once even
            // if this method runs again.
            prefs.putBoolean2("PREF_LOGIN_POPUP_SHOWED", true);
            showLogin = true;
        }

        if (showLogin) {
            // Show the login dialog
            showLoginDialog();
        }
    }

    private void refreshTiles() {
        // Posting to the RecyclerView queues the tile rebuild on its message queue, so bus events
        // and lifecycle calls never swap tiles mid-layout.
        recyclerView.post(() -> loadTiles());
    }

    /**
     * Load the profile tiles into the adapter
     */
    private void loadTiles() {
        final List<ProfileTile> tiles = Product.getInstance().createProfileTileFactory().getProfileTiles();
        adapter.setTiles(tiles);
    }


    /**
     * Show the login dialog
     */
    private void showLoginDialog() {
        AttendeeApi.getInstance().login(getActivity(), new AttendeeApi.OnAttendeeActivatedListener() {

            private void refresh() {
                updateBottomBar();
                refreshTiles();
            }

            @Override
            public void onUnknown() {
                refresh();
            }

            @Override
            public void onDenied() {
                refresh();
            }

            @Override
            public void onActivated(boolean isBadge) {
                if (AttendeeApi.getInstance().isLoggedIn()) {
                    updateBottomBar();
                    refreshTiles();
                } else {
                    refresh();
                }
            }

        });
    }

    /**
     * Notify the adapter data has changed
     */
    private void notifyAdapterChanged() {
        // Bus events can arrive before onViewCreated has built the adapter.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get logged in status
        loggedIn = AttendeeApi.getInstance().isLoggedIn();

        // Update the bottom bar
        updateBottomBar();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBusRegistration();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items left by earlier menus are removed so only this fragment's menu is shown.
        menu.clear();

        inflater.inflate(R.menu.d, menu);

        if (!CONFIG.isMyProfileShowSettingsInTopBar()) {
            // The settings action stays in the top bar only when the config asks for it;
            // onOptionsItemSelected handles it by navigating to /settings.
            menu.removeItem(R.id.i4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.x1, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        int id = item.getItemId();
        if (R.id.i4 == id) {
            ReplaceInfoUtil.openNav(Nav.forPath("/settings"));
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Check log in status
        boolean newLoggedIn = AttendeeApi.getInstance().isLoggedIn();
        // The bottom bar is rebuilt only when the login state changed while the screen was
        // stopped. Tiles are refreshed on every start.
        if (newLoggedIn != loggedIn) {
            loggedIn = newLoggedIn;
            updateBottomBar();
        }

        refreshTiles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bottom bar view
        bottomBar = BottomBarUtil.findBottomBar(view, R.id.x);
        if (bottomBar != null) {
            bottomBar.applyTheme();
            bottomBar.removeAllItems();
        }


        // Build the tile factory
        int spanCount = Theme.getIntOrResource("my_profile_tile_column_span",2);
        int spacing = Theme.getIntOrResource("my_profile_tile_padding",4);

        // Use the adapter to build the grid model
        adapter = new MyProfileAdapter(getActivity(), spanCount);

        // Create the grid layout manager
        GridLayoutManager lm = new GridLayoutManager(Controller.getAppContext(), spanCount);
        lm.setSpanSizeLookup(adapter.getSpanSizeLookup());

        // Setup the recycler view
        recyclerView = view.findViewById(R.id.I6);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, Util.dpToPx(spacing), true));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Method called when an attendee badge is activated
     *
     * @param event To parse
     */
    @Subscribe
    public void onAttendeeBadgeActivated(AttendeeApi.OnAttendeeBadgeActivated event) {
        refreshTiles();
    }

    /**
     * Method called when the attendee logs in
     *
     * @param event To parse
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        // Refresh logged in status
        loggedIn = AttendeeApi.getInstance().isLoggedIn();
        updateBottomBar();
        refreshTiles();
    }

    /**
     * Method called when the attendee logs out
     *
     * @param event To parse
     */
    @Subscribe
    public void onAttendeeLogout(AttendeeApi.OnAttendeeLogout event) {

        // block popup
        this.loginPopupAllowed = false;

        // Refresh logged in status
        loggedIn = AttendeeApi.getInstance().isLoggedIn();
        // Logout also blocks the login popup for the rest of this fragment's life.
        updateBottomBar();
        refreshTiles();
    }


    /**
     * Method called when the attendee profile is updated
     *
     * @param event To parse
     */
    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated event) {
        updateBottomBar();
        refreshTiles();
    }

    /**
     * Called when collected badges are updated
     *
     * @param event To parse
     */
    @Subscribe
    public void onBadgeUpdate(BadgeUpdate event) {
        notifyAdapterChanged();
    }

    /**
     * Method called when new direct messages are received
     *
     * @param event To parse
     */
    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.OnNewDirectMessagesSynced event) {
        // Only syncs that bring incoming messages redraw the tiles; syncs with no incoming
        // messages are ignored.
        if (event.hasIncoming) {
            notifyAdapterChanged();
        }
    }

    /**
     * Method called when the attendee database is ready
     *
     * @param event To parse
     */
    @Subscribe
    public void onOnAttendeeDbReady(AttendeeApi.OnAttendeeDbReady event) {
        refreshTiles();
    }

    /**
     * Track the screen view on the tracking engine
     */
    protected void trackScreenView() {
        // Tracking is skipped while either getNav() or getContext() returns null, because MyProfileScreenView
        // is built from getNav().
        if (getNav() == null || getContext() == null) {
            // Do nothing if screen isn't yet loaded
            return;
        }
        ScreenViewUtil.trackScreenView(new MyProfileScreenView(getNav()));
    }

}
