package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Abstract class for displaying favorites lists
 */
public abstract class Favorites_List_F extends DualPaneList_F {

    // ----------------------------- //
    // region loader setup helpers
    // ----------------------------- //

    /**
     * Get the loader id
     *
     * @return the loader id
     */
    private int getLoaderId() {
        // as we have subclasses we need to ensure we use a
        // "globally unique" id
        return getClass().hashCode();
    }

    /**
     * Keys for boolean arguments
     */
    protected static final String KEY_FORCE_LOGIN =
            "force_login";

    /**
     * Creates the cursor loader for this list's loader id
     *
     * @param id   the loader id
     * @param args optional argumentes
     * @return the loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // create the loader for the default id
        if (id == getLoaderId()) {
            // Only the id from getLoaderId() is answered here. Any other id returns null, so a
            // subclass that uses its own ids must override this method.
            return createCursorLoader();
        }
        // otherwise
        return null;
    }

    /**
     * Both fields are filled in onCreate and stay null before it runs.
     */
    private String emptyTitle;
    private String emptySubtitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each argument key can override its empty-view text on its own. A missing key, or no
        // arguments at all, falls back to the SEMANTICS default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            emptyTitle = bundle.getString("empty_view_title", SEMANTICS.favoritesEmptyTitle());
            emptySubtitle = bundle.getString("empty_view_subtitle", SEMANTICS.favoritesEmptySubtitle());
        } else {
            emptyTitle = SEMANTICS.favoritesEmptyTitle();
            emptySubtitle = SEMANTICS.favoritesEmptySubtitle();
        }
    }

    // ----------------------------- //
    // region methods subclasses must
    // implement to supply the cursor
    // ----------------------------- //

    /**
     * Create the cursor loader
     *
     * @return the cursor loader
     */
    protected abstract SqlCursorLoader createCursorLoader();

    // endregion

    // ----------------------------- //
    // region login required helpers
    // ----------------------------- //

    /**
     * Update the empty state to account for login requirements, call
     * super if login is not required or we are currently logged in
     *
     * @param hasData if we have data
     */
    @Override
    protected void updateEmptyState(boolean hasData) {
        // When login is forced and the user is not logged in, the login empty view wins and the
        // base empty state is not applied.
        if (!showEmptyViewIfLoginRequired()) {
            super.updateEmptyState(hasData);
        }
    }

    /**
     * The icon shown in the empty view
     *
     * @return the drawable, or null if not used
     */
    @Override
    public Drawable getEmptyDrawable() {
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(getContext());
        builder.setResource(R.drawable.favorites_empty);
        return builder.build();
    }

    /**
     * The title we show in the empty view
     *
     * @return the tile or null of not used
     */
    @Override
    public String getEmptyTitle() {
        return emptyTitle;
    }

    /**
     * The message we show in the empty view
     *
     * @return the message
     */
    @Override
    public String getEmptyMessage() {
        return emptySubtitle;
    }

    /**
     * If login is required the empty view gets
     * an action to log in
     *
     * @param view the view
     */
    @Override
    protected void setupEmptyView(View view) {
        // base class
        super.setupEmptyView(view);

        // get the custom action
        EmptyView emptyView = getEmptyView();

        // if we have a login modality we should always display the login button
        if (emptyView != null && isLoginRequired()) {
            // login required, update the message
            EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
            // The login texts, icon and action are applied whenever KEY_FORCE_LOGIN is set, even
            // if the user is already logged in. showEmptyViewIfLoginRequired decides whether this
            // view is actually shown.
            builder.setTitle(getEmptyViewTitle());
            builder.setMessage(getEmptyViewSubtitle());
            builder.setIcon(getEmptyViewIcon());
            builder.withAttendeeAction(
                    getActivity(), getEmptyActionLabel(), createActivationListener());
            builder.build();
        }
    }

    /**
     * Subclasses can overwrite this to pick a different action for the button in the empty view.
     *
     * @return custom action
     */
    public String getEmptyActionLabel() {
        return getString(R.string.empty_view_login);
    }

    /**
     * Get the icon for the empty view during login configuration
     *
     * @return the icon
     */
    public Drawable getEmptyViewIcon() {
        // Delegates to getEmptyDrawable, so a subclass that overrides that method also changes the
        // login icon, including to null.
        return getEmptyDrawable();
    }

    /**
     * Get the subtitle for the empty view during login configuration
     *
     * @return the subtitle
     */
    public String getEmptyViewSubtitle() {
        return SEMANTICS.favoritesLoginSubtitle();
    }

    /**
     * Get the title for the empty view during login configuration
     *
     * @return the title
     */
    public String getEmptyViewTitle() {
        return SEMANTICS.favoritesLoginTitle();
    }
    /**
     * Creates a listener to listen for the user being activated
     *
     * @return an listener
     */
    public AttendeeApi.OnAttendeeActivatedListener createActivationListener() {
        // Each callback posts its work with Util.runOnMainThread because it changes view
        // visibility.
        return new AttendeeApi.OnAttendeeActivatedListener() {
            @Override
            public void onUnknown() {
                Util.runOnMainThread(() -> hideUnknown());
            }

            @Override
            public void onDenied() {
                Util.runOnMainThread(() -> hideDenied());
            }

            @Override
            public void onActivated(boolean pin) {
                Util.runOnMainThread(() -> showAndReload());
            }

            private void showAndReload() {
                // Once logged in, showEmptyViewIfLoginRequired returns false, so the list becomes
                // visible before the reload fills it.
                updateListVisibility(true);
                reloadLoaders();
            }

            private void hideUnknown() {
                // Unknown and denied outcomes are handled the same way: the list stays hidden.
                updateListVisibility(false);
            }

            private void hideDenied() {
                updateListVisibility(false);
            }
        };
    }

    /**
     * Check if we are configured require a user login to access the data
     *
     * @return true if login is required
     */
    public boolean isLoginRequired() {
        Bundle args = getArguments();
        // No arguments, or no KEY_FORCE_LOGIN entry, means login is not required, because
        // getBoolean defaults to false.
        return args != null && args.getBoolean(KEY_FORCE_LOGIN);
    }

    /**
     * Show the login state in the empty view if login is required
     * and we are not logged in
     *
     * @return true if the login state is shown
     */
    public boolean showEmptyViewIfLoginRequired() {
        boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();
        // Returns false, meaning nothing was shown, when the user is logged in or login is not
        // forced.
        if (loggedIn || !isLoginRequired()) {
            return false;
        } else {
            // update the empty view
            EmptyView emptyView = getEmptyView();
            View optionsView = getListView();
            // Both the empty view and the support bar must exist. If either is missing nothing
            // changes and false is returned, so callers fall back to their normal handling.
            if (emptyView != null && optionsView != null) {
                // hide the option view
                optionsView.setVisibility(View.GONE);
                // restore the login button
                emptyView.setState(2);
                emptyView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    // endregion

    // ------------------------------ //
    // region reloading
    // ------------------------------ //

    /**
     * (Re)start the loader for this list
     */
    protected void reloadLoaders() {
        // Keyed by getLoaderId(), the only id the base onCreateLoader answers to.
        LoaderManager.getInstance(this).restartLoader(
                getLoaderId(), null, this).forceLoad();
    }

    /**
     * Reload the data from the loader
     */
    protected void reloadData() {
        // Goes through reloadLoaders so that an override of it, like the multi-loader one in the
        // notes list, is used by event handlers.
        reloadLoaders();
    }

    /**
     * Pairs with the register call in onResume, so bus events reach this fragment only while it is
     * resumed. Keep the two calls symmetric.
     */
    @Override
    public void onPause() {
        // unregister the bus
        BusProvider.unregister(this);
        // base class
        super.onPause();
    }

    @Override
    public void onResume() {
        // Login state can change while the fragment is paused, so the check is repeated on every
        // resume.
        super.onResume();
        // register the bus
        BusProvider.register(this);
        // show the login state if needed
        showEmptyViewIfLoginRequired();
    }

    /**
     * Overwrite the update list visibility to take
     * in to account the login status
     *
     * @param hasData if there is data
     */
    @Override
    public void updateListVisibility(boolean hasData) {
        // if login is required and we are not logged in
        // then we will need to show the empty view
        // instead
        if (!showEmptyViewIfLoginRequired()) {
            // otherwise update
            super.updateListVisibility(hasData);
        }
    }
    // end region

}
