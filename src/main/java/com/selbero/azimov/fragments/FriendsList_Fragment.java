/*
 * Shows the attendees who share schedules with the user, or an activation screen when sharing is
 * off. loadContent asks the share source each time: when sharing is disabled, the activate
 * fragment fills share_activate_container. When it is enabled, showFriendsList builds a
 * MergeAdapter with an optional share toggle, the friend rows, an empty-message row and subclass
 * sections, then starts loader 0 and asks the share source to refresh its status. onLoadFinished
 * swaps the cursor into friendAdapter and shows or hides the empty-message row. A share-status
 * event from the bus, including the one posted after the toggle enables sharing, reruns
 * loadContent. A refreshed status whose first value is TRUE restarts the loader.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.model.Product;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EmptyViewAdapter;
import com.selbero.azimov.adapter.FriendAdapter;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.BottomBarView;

/**
 * A fragment used to display the list of attendees sharing their schedules
 *
 */
@Deprecated
public class FriendsList_Fragment extends AzimovList_F {

    // the fragment body view
    private View listView;

    // the empty list view
    private View emptyView;

    // the tag identifying this fragment's bottom bar item
    private Object barItemTag;

    // the attendee adapter
    protected FriendAdapter friendAdapter;

    // the empty adapter
    private EmptyViewAdapter emptyViewAdapter;

    /**
     * The current friend
     */
    private long friendId;

    /**
     * Handles the result of refreshing the share status
     */
    private void onShareStatusResult(Boolean mine, String virtual) {
        // Only an explicit TRUE reloads; null or false leave the list as it is. The reload goes
        // through Util.runOnMainThread so the loader restart is issued from the main thread.
        if (mine != null && mine) {
            Util.runOnMainThread(()->{
                reloadFriends();
            });
        }
    }


    /**
     * Tries to reload the friends
     */
    private void reloadFriends() {
        // A status callback that arrives after the fragment is detached does nothing.
        if (getActivity() != null && isAdded()) {
            // restartLoader discards the existing loader so the friends are queried again.
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }


    /**
     * Start the loader
     */
    private void startLoader() {
        // initLoader reuses an existing loader with id 0, so repeated loadContent calls get the
        // current data without a new query. reloadFriends uses restartLoader when a fresh query is
        // needed.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }


    /***
     * Show the list
     */
    private void showList() {
        // Called from onLoadFinished, so the list becomes visible only once the first cursor
        // arrives.
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }


    /**
     * Check and show properly
     */
    private void updateEmptyState(Cursor cursor) {
        // check if we can show the empty state
        if (cursor != null && cursor.getCount() > 0) {
            // An empty or null cursor shows the message row inside the list; emptyView is not used
            // for this. The adapter is null until showFriendsList has run.
            if (emptyViewAdapter != null) {
                emptyViewAdapter.hide();
            }
        } else {
            if (emptyViewAdapter != null) {
                emptyViewAdapter.show();
            }
        }
    }


    /***
     * Show the empty state
     */
    private void showEmptyState() {
        // showFriendsList calls this just before starting the loader, so the list stays hidden
        // until data is delivered.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }


    /**
     * Add and commit the share my schedule activate fragment
     */
    private void showActivateFragment() {
        View view = getView();
        // getView is null before the view exists or after it is destroyed, and then nothing is
        // swapped.
        if (view == null) return;
        view.findViewById(R.id.friends_list_content).setVisibility(View.GONE);
        view.findViewById(R.id.share_activate_container).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // replace keeps a single activate fragment in the container even when loadContent runs
        // more than once.
        transaction.replace(R.id.share_activate_container, new ShareMyScheduleActivate_F());
        transaction.commit();
    }


    /**
     * Show the friends list
     */
    private void showFriendsList() {
        View view = getView();
        if (view == null) return;
        view.findViewById(R.id.share_activate_container).setVisibility(View.GONE);
        ((ViewGroup)view.findViewById(R.id.share_activate_container)).removeAllViews();
        view.findViewById(R.id.friends_list_content).setVisibility(View.VISIBLE);

        // A new MergeAdapter is built on every call, so rows from an earlier pass disappear once
        // it becomes the list adapter.
        MergeAdapter mergeAdapter = new MergeAdapter();
        if (CONFIG.isShareMyScheduleEnableInvite()) {
            // addBottomBar removes its earlier item by barItemTag before adding one, so repeated
            // calls leave a single share button.
            addBottomBar();
        }
        // The call order sets the row order: toggle row (if any), friends, empty message, then
        // subclass sections.
        createFriendAdapter();
        addShareToggle(mergeAdapter);

        mergeAdapter.addAdapter(friendAdapter);
        // The empty-message row starts hidden; updateEmptyState shows it when a cursor with no
        // rows arrives.
        emptyViewAdapter = new EmptyViewAdapter(getEmptyMessage());
        emptyViewAdapter.hide();
        mergeAdapter.addAdapter(emptyViewAdapter);
        addCustomSections(mergeAdapter);
        setListAdapter(mergeAdapter);

        showEmptyState();
        startLoader();

        // The result arrives in onShareStatusResult, which restarts the loader only when its first
        // argument is TRUE.
        Product.getInstance()
               .createShareScheduleSource()
               .refreshShareStatus(this::onShareStatusResult);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (friendAdapter != null) {
            // Clearing the cursor drops the adapter's reference to data the loader is about to
            // release.
            friendAdapter.swapCursor(null);
        }
    }


    /**
     * Create the friend loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loader, Bundle args) {
        // friendId comes from onCreate. A positive serial loads that one friend, while -1 (no
        // serial, empty or unparsable) or 0 loads every friend.
        if (friendId > 0L) {
            return ShareMyScheduleStore.getInstance().createFriendLoader(
                            getActivity(), friendId);
        }
        return ShareMyScheduleStore.getInstance().createFriendsLoader(
                        getActivity());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Nav nav = getNavigation();
        // -1 means no single friend. For example, a serial "42" gives 42, while "abc" or an empty
        // serial leaves -1.
        friendId = -1L;
        if (nav != null) {
            String serial = nav.getSerial();
            if (!TextUtils.isEmpty(serial)) {
                // A non-numeric serial or one outside long range leaves friendId at -1.
                try {
                    friendId = Long.parseLong(serial);
                } catch (NumberFormatException e) {
                    friendId = -1L;
                }
            }
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // friendAdapter is created in showFriendsList before loader 0 is started there.
        friendAdapter.swapCursor(data);
        updateEmptyState(data);
        showList();
    }


    /**
     * Add share my schedule bottom bar
     */
    protected void addBottomBar() {
        // check for optional bar
        BottomBarView barView = BottomBarUtil.findBottomBar(getView(), R.id.bottom_bar);
        // The bar is optional in the layout; without it no share button is added.
        if (barView == null) return;
        barView.applyTheme();

        // The tag is a new Object made in onCreateView, so it marks only the item this fragment
        // added. Removing it first stops reruns of showFriendsList from adding a second button.
        barView.removeItemByTag(barItemTag);

        String key = getString(R.string.share_schedule_button);
        BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(key, null);
        builder.setOnClickRunnable(() -> showShareDialog());
        builder.setTag(barItemTag);

        // adds the bar item
        builder.setBottomBar(barView);
        builder.build();
    }


    /**
     * Show the share dialog
     */
    private void showShareDialog() {
        FragmentActivity activity = getActivity();
        // The click can come after the fragment detaches, and then no dialog is shown.
        if (activity == null) {
            return;
        }

        Product.getInstance().createShareScheduleSource()
               .showShareDialog(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh tag for each created view, which addBottomBar uses to find and replace its own
        // bar item.
        barItemTag = new Object();
        return inflater.inflate(
                        R.layout.friends_list,
                        container, false);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // Unregisters from the bus when the view is destroyed, so status events no longer reach a
        // fragment without views.
        BusProvider.unregister(this);
        super.onDestroyView();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView and emptyView are the two views that showList and showEmptyState swap.
        listView = view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadContent() {
        // The choice is made on every call, so a status event switches between the activation
        // screen and the list.
        if (!Product.getInstance()
                    .createShareScheduleSource()
                    .isEnabled()) {
            showActivateFragment();
        } else {
            showFriendsList();
        }
    }


    /**
     * Reloads the content when the share status changes
     */
    @Subscribe
    public void onShareMyScheduleStatusChanged(IShareScheduleSource.OnShareMyScheduleStatusChanged changed) {
        // Any status change reruns the whole content setup: adapter, loader and status refresh.
        loadContent();
    }


    /**
     * Create and add the friend adapter
     */
    protected void createFriendAdapter() {
        // Each row click reads the Friend that the row view carries as its tag.
        friendAdapter = new FriendAdapter(getActivity(), view -> {
            // With friend details turned off, row taps do nothing.
            if (!CONFIG.isShareMyScheduleEnableFriendDetails()) {
                return;
            }
            Friend friend = (Friend) view.getTag();
            // When linking to the attendee, the data object for the friend's serial posts its own
            // navigation instead of opening /friend. An unknown serial does nothing.
            if (CONFIG.isShareMyScheduleLinkToAttendee()) {
                DataObject dataObject = ShareMyScheduleStore.getInstance().getDataObject(friend.serial);
                if (dataObject != null) {
                    dataObject.postNavigation();
                }
                return;
            }
            // Otherwise a /friend navigation is opened that carries the friend's serial.
            Nav nav = new Nav("/friend");
            nav.setSerial(friend.serial);
            ReplaceInfoUtil.openNav(nav);
        });
    }


    /**
     * Get the message shown when the list is empty
     */
    protected String getEmptyMessage() {
        return Product.getInstance().createShareScheduleSource().getShareMessage();
    }


    /**
     * Add the share my schedule toggle button
     */
    protected void addShareToggle(MergeAdapter mergeAdapter) {
        Activity activity = getActivity();
        IShareScheduleSource scheduleSource = Product.getInstance()
                                                     .createShareScheduleSource();
        // The toggle (it turns sharing on) is added only while isSharing reports false.
        if (scheduleSource.isSharing()) {
            return;
        }
        if (activity == null) {
            return;
        }

        // create the view
        int layoutId = ShareMyScheduleResourceUtil.getSuffixedResourceId(
                        "layout",
                        "share_my_sched_toggle");
        // Inflated without a parent because the MergeAdapter hosts it as a list row.
        View toggleView = activity.getLayoutInflater()
                                  .inflate(layoutId, null);

        // cannot continue without button
        int btnId = Reflect.getResourceId(
                        "id",
                        "share_my_sched_toggle_btn");
        // If the id lookup yields 0, the whole toggle row is left out.
        if (btnId == 0) {
            return;
        }
        // get button
        Button toggleButton = toggleView.findViewById(btnId);
        // If the layout lacks the button, the row is still added but does not react to clicks.
        if (toggleButton != null) {
            toggleButton.setOnClickListener(v -> {
                // Taps made while offline are ignored without any message.
                if (!NetworkUtil.isNetworkAvailable()) {
                    return;
                }

                // show spinner
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(
                                Controller.getAppContext()
                                          .getString(R.string.share_schedule_enabling));
                // The user cannot dismiss the spinner; only the enable callback closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // tries to enable sharing
                Product.getInstance().createShareScheduleSource().enableShareSchedule((success, message)->{
                    // Dismissed for both outcomes before the result is handled.
                    progressDialog.dismiss();
                    // On success, the status event is posted on the main thread.
                    // onShareMyScheduleStatusChanged then rebuilds the content, and the toggle is
                    // left out once isSharing reports true.
                    if (success != null && success) {
                        Util.runOnMainThread(()->{
                            BusProvider.post(new IShareScheduleSource.OnShareMyScheduleStatusChanged(false));
                        });
                        return;
                    }
                    // A null or false success shows a failure toast.
                    AlertUtil.createToast()
                             .setMessageResource(R.string.share_schedule_enable_failed)
                             .show();
                });
            });
        }

        // add view to adapter
        mergeAdapter.addView(toggleView);
        // A divider separates the toggle row from the friend rows below it.
        mergeAdapter.addView(ViewUtil.createDividerView(activity));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean usesEventBus() {
        // Marks this fragment as an event-bus user, which the @Subscribe handler in this class
        // depends on.
        return true;
    }

    /**
     * Add the sections a subclass shows after the friends (none here)
     *
     * @param mergeAdapter the list's adapter
     */
    protected void addCustomSections(MergeAdapter mergeAdapter) {
    }
}
