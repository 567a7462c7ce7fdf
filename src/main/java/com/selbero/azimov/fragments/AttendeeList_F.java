/*
 * Shows either a list of attendee categories or the attendees of one category, using two cursor
 * loaders whose results feed a shared merged adapter. loadContent only builds the list when the
 * attendee API is logged in, may list attendees and has a local attendee database; otherwise the
 * base class's empty state is shown, with its title, message, button and click action chosen by
 * the same checks. categorySerial, where -1 means no category, is the shared state: it is set from
 * the nav, a category click or saved state, is cleared by a back press, and decides which loader
 * runs. Bus events for database readiness and login reload the content, and favorite changes
 * refresh the count in an optional header that opens the favorites deep link.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.AttendeeCategoryAdapter;
import com.selbero.azimov.fragments.analytics.AttendeeListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

public class AttendeeList_F extends ListWithAdBanners_F
{
    /**
     * -1 means no category is selected and the category list may be shown; a positive serial
     * limits the attendee query to that category. It is kept across recreation through
     * onSaveInstanceState and onViewCreated.
     */
    private long categorySerial = -1L;

    private AttendeeAdapter attendeeAdapter;
    private AttendeeCategoryAdapter categoryAdapter;
    /**
     * loadContent runs again on every category click, login or reload, so this flag keeps the
     * favorites header from being added twice; onDestroyView clears it because the header belongs
     * to the old view's ListView.
     */
    private boolean headerAdded;
    private TextView favoritesCountView;

    /**
     * Get the category PK if set
     * @return the category PK or -1
     */
    private long getNavCategorySerial()
    {
        Nav nav = getNavigation();
        if (nav != null) {
            // The fallback is null, so a missing or non-numeric category falls through to the -1
            // result below.
            Long categorySerial = MathUtil.parseLongOrDefault(nav.getCategory(), null);
            if (categorySerial != null) {
                return categorySerial;
            }
        }
        return -1L;
    }

    @Override
    protected void loadContent()
    {
        super.loadContent();

        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // All three checks must pass; they are the same ones getEmptyTitle walks through, so the
        // empty state can explain which one failed.
        if (attendeeApi.isLoggedIn() && attendeeApi.canListAttendees() && attendeeApi.hasDatabaseAttendee()) {
            // check for a category passed in the nav
            long navCategorySerial = getNavCategorySerial();
            // A nav category only overrides when present; otherwise categorySerial keeps the value
            // from a click or from saved state.
            if (navCategorySerial != -1L) {
                categorySerial = navCategorySerial;
            }

            // The adapters must exist before initLoaders, because onLoadFinished swaps cursors
            // into both of them.
            initAttendeeList();
            initCategoryAdapter();
            initLoaders();
            addFavoritesHeader();

        } else {
            showEmptyState();
        }
    }

    /**
     * Register the list view
     */
    private void initAttendeeList()
    {
        ListView listView = getListView();
        // Each row's tag holds the attendee serial; a tag of zero or less is ignored and opens
        // nothing.
        attendeeAdapter = new AttendeeAdapter(getActivity(), v -> {
            long serial = (Long) v.getTag();
            if (serial > 0L) {
                ReplaceInfoUtil.navigateObject(new Attendee(serial));
            }
        });

        if (categorySerial != -1L) {
            String name = new AttendeeCategory(categorySerial).name();
            // Fast scroll is turned off only for a category whose name has zero or one characters;
            // for example "A" disables it, while "Speakers" or a null name enables it.
            if (name == null || name.length() > 1) {
                listView.setFastScrollEnabled(true);
            } else {
                listView.setFastScrollEnabled(false);
            }
        } else {
            listView.setFastScrollEnabled(true);
        }

        // Both adapters sit in mergeAdapter, but onLoadFinished gives a cursor to only one of them
        // at a time, so only one list appears.
        mergeAdapter.addAdapter(attendeeAdapter);
    }

    /**
     * Set a category adapter
     */
    private void initCategoryAdapter()
    {
        categoryAdapter = new AttendeeCategoryAdapter(getActivity(), this::onCategoryClick);
        mergeAdapter.addAdapter(categoryAdapter);
    }

    /**
     * Add a header to display the number of favorites
     */
    private void addFavoritesHeader()
    {
        String favoritesUri = CONFIG.getFavoritesAttendeesDeepLink();
        // The header is only added once, and only when a favorites deep link is configured.
        if (headerAdded || !Util.isNotEmpty(favoritesUri)) {
            return;
        }
        headerAdded = true;

        // Inflated with no parent because addHeaderView attaches it to the ListView.
        View header = LayoutInflater.from(requireContext()).inflate(R.layout.e1, null);
        TextView title = header.findViewById(R.id.G7);
        title.setText(SEMANTICS.titleListFavoritesAttendee());
        favoritesCountView = header.findViewById(R.id.q7);

        // favoritesCountView must be assigned before this call, since updateFavoritesCount does
        // nothing while it is null.
        updateFavoritesCount();

        ListView listView = getListView();
        listView.addHeaderView(header);

        header.setOnClickListener(v ->
                ReplaceInfoUtil.openNav(new Nav(Uri.parse(favoritesUri)))
        );
    }

    /**
     * Called when the user click to sync
     * @param view that was clicked
     */
    private void onSyncClick(View view)
    {
        // Passes no callback, so nothing in this method reacts to the login result.
        AttendeeApi.getInstance().login(getActivity(), null);
    }

    /**
     * Called when the user click to login
     * @param view that was clicked
     */
    private void onLoginClick(View view)
    {
        // onLoginResult reloads the screen only when the login reports true.
        AttendeeApi.getInstance().prepareLogin(getActivity(), this::onLoginResult);
    }

    /**
     * Called when a category is clicked
     * @param v that was clicked
     */
    private void onCategoryClick(View v)
    {
        long serial = (Long) v.getTag();
        if (serial > 0L) {
            // categorySerial is set before loadContent so that initLoaders restarts the attendee
            // loader for this category instead of showing the category list.
            categorySerial = serial;
            loadContent();
        }
    }

    /**
     * Called when the user is logged in
     * @param result of the login
     */
    private void onLoginResult(Boolean result)
    {
        // Checks for null before unboxing; a null or false result leaves the screen unchanged.
        if (result != null && result) {
            loadContent();
        }
    }

    /**
     * Refresh the content
     */
    private void reloadContent()
    {
        View view = getView();
        // Bus events can arrive when the view is gone, so the empty view is only set up when a
        // view exists.
        if (view != null) {
            setupEmptyView(view);
        }

        loadContent();
    }

    /**
     * Update the number of favorites
     */
    private void updateFavoritesCount()
    {
        if (favoritesCountView != null) {
            // Counts only legacy favorites.
            int favoriteCount = new AttendeeFavorites().countLegacyFavorites();
            favoritesCountView.setText(String.valueOf(favoriteCount));
        }
    }

    @Override
    public String getEmptyTitle()
    {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // The first failing check wins. For example, a logged-in user who may list attendees but
        // has no database gets a null title.
        if (!attendeeApi.isLoggedIn()) {
            return SEMANTICS.attendeeLoginButtonTitle();
        } else if (attendeeApi.requiresLoginPrompt()) {
            return SEMANTICS.loginPromptTitle();
        } else if (!Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_list)) {
            return SEMANTICS.noPermissionAttendeeList();
        } else if (!attendeeApi.canListAttendees()) {
            return SEMANTICS.noPermissionAttendeeList();
        } else if (!attendeeApi.hasDatabaseAttendee()) {
            return null;
        } else {
            // L6 is used when no category is selected and M6 inside a category.
            return getString(categorySerial == -1L ? R.string.L6 : R.string.M6);
        }
    }

    @Override
    public String getEmptyMessage()
    {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // Every blocking condition, and also an empty list, gets the same attendee message; only
        // the missing-database case returns null.
        if (!attendeeApi.isLoggedIn() ||
                attendeeApi.requiresLoginPrompt() ||
                !Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_list) ||
                !attendeeApi.canListAttendees()) {
            return SEMANTICS.attendeeEmptyMessage();
        } else if (!attendeeApi.hasDatabaseAttendee()) {
            return null;
        } else {
            return SEMANTICS.attendeeEmptyMessage();
        }
    }

    @Override
    protected View.OnClickListener getEmptyClickListener()
    {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        if (!attendeeApi.isLoggedIn()) {
            // Each case gets its own action: not logged in starts a login, a login prompt prepares
            // one, and no listing right opens settings. A missing attendee_list permission has no
            // branch here and falls through to the base listener.
            return this::onSyncClick;
        } else if (attendeeApi.requiresLoginPrompt()) {
            return v -> onLoginClick(v);
        } else if (!attendeeApi.canListAttendees()) {
            return v -> ReplaceInfoUtil.openNav(new Nav("/settings"));
        }
        return super.getEmptyClickListener();
    }

    @Override
    protected String getEmptyButtonText()
    {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        if (!attendeeApi.isLoggedIn()) {
            return getString(R.string.O5);
        } else if (attendeeApi.requiresLoginPrompt()) {
            return getString(R.string.N1);
        } else if (!attendeeApi.canListAttendees()) {
            return getString(R.string.h1);
        }

        return super.getEmptyButtonText();
    }

    @Override
    public Drawable getEmptyDrawable()
    {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // No drawable is shown when the user is logged in and may list attendees.
        if (attendeeApi.isLoggedIn() && attendeeApi.canListAttendees()) {
            return null;
        }
        return ContextCompat.getDrawable(requireContext(), R.drawable.e);
    }

    /**
     * These subscriptions only receive events because usesEventBus returns true, so the base class
     * registers in onResume and unregisters in onPause.
     */
    @Subscribe
    public void onAttendeeDbReady(AttendeeApi.OnAttendeeDbReady ev)
    {
        reloadContent();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin ev)
    {
        reloadContent();
    }

    @Subscribe
    public void onFavoriteChange(FavoriteChange ev)
    {
        updateFavoritesCount();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Ids 0 and 1 match onCreateLoader and initLoaders. Each result clears the other adapter's
        // cursor, so the merged list shows either categories or attendees.
        switch (loader.getId()) {
            case 0:
                // attendee categories
                categoryAdapter.swapCursor(data);
                attendeeAdapter.swapCursor(null);
                mergeAdapter.notifyDataSetChanged();
                break;
            case 1:
                // attendees
                attendeeAdapter.swapCursor(data);
                categoryAdapter.swapCursor(null);
                mergeAdapter.notifyDataSetChanged();
                break;
        }

        updateListVisibility(true);
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        switch (loader.getId()) {
            case 0:
                // The reset can arrive before loadContent has created the adapters, hence the null
                // checks.
                if (categoryAdapter != null) {
                    categoryAdapter.swapCursor(null);
                    mergeAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (attendeeAdapter != null) {
                    attendeeAdapter.swapCursor(null);
                    mergeAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Nav nav = getNavigation();
        String topFilter = null;
        if (nav != null) {
            int intTopFilter = nav.getTopFilter();
            // A negative top filter means no filter; for example 3 becomes "3" and -1 becomes
            // null.
            topFilter = (intTopFilter > -1) ? Integer.toString(intTopFilter) : null;
        }

        switch (id) {
            case 0:
                // attendee categories
                return AttendeeCategory.queryCategories(getActivity(), topFilter);
            case 1:
                // attendees
                return Attendee.queryByCategory(getActivity(), categorySerial, topFilter);
        }

        // Any other id yields no loader.
        return null;
    }

    @Override
    protected boolean hasEmptyAction()
    {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // True for exactly the three cases that getEmptyClickListener and getEmptyButtonText
        // handle.
        return !attendeeApi.isLoggedIn() ||
                attendeeApi.requiresLoginPrompt() ||
                !attendeeApi.canListAttendees();
    }

    @Override
    public void onDestroyView()
    {
        // reset variables so the header can be re-added if needed
        headerAdded = false;
        favoritesCountView = null;

        super.onDestroyView();
    }

    /**
     * Either display the category list or the attendee list
     */
    protected void initLoaders()
    {
        // initLoader reuses an existing category loader and its data. The attendee query uses
        // restartLoader so it always runs again with the current categorySerial.
        if (categorySerial == -1L && AttendeeCategory.hasMultipleCategories(getAppContext())) {
            // if we have more than one category available and we are not inside a category
            // we want to show a list of categories
            LoaderManager.getInstance(this).initLoader(0, null, this);
        } else {
            // otherwise, we load all attendees (within the category if provided)
            LoaderManager.getInstance(this).restartLoader(1, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The key must match the one read in onViewCreated.
        savedInstanceState.putLong("SAVE_CATEGORY_SERIAL", categorySerial);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            // The category is restored before super.onViewCreated, so it is known by the time the
            // base class calls loadContent.
            categorySerial = (long) savedInstanceState.getLong("SAVE_CATEGORY_SERIAL", -1L);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * If the user is inside a category, return to the category list,
     * otherwise, continue bubbling up
     * @return true if we have handled onBackPressed
     */
    @Override
    public boolean onBackPressed()
    {
        // Back is consumed only when the category was chosen on this screen. For example,
        // categorySerial 12 with no nav category resets to -1 and reloads; if the nav supplied 12,
        // the press bubbles up.
        if (categorySerial > -1L && getNavCategorySerial() == -1L) {
            // if we are inside a category that wasn't clicked from the nav
            // we want to return to the category list
            categorySerial = -1L;
            initLoaders();

            return true;
        }

        return super.onBackPressed();
    }

    @Override
    protected boolean usesEventBus()
    {
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshScreen();
    }

    protected void refreshScreen() {
        FrameLayout view = getEmptyView();
        // The content is reloaded only while the empty view is visible, so a blocked screen
        // rechecks login and rights each time it resumes.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            reloadContent();
        }

        // track that we are displaying this view
        if (getNav() != null &&
                getContext() != null) {
            ScreenViewUtil.trackScreenView(new AttendeeListScreenView(getNav()));
        }
    }

}
