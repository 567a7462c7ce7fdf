/*
 * Shows friends who share the current event in their schedule: up to three avatars, an ellipsis
 * when there are more, and a plural summary title, with a tap opening the friends page. createView
 * inflates the layout. Only when schedule sharing is enabled and the object is an event does it
 * subscribe to the share source and start the friends loader; every change posted by that source
 * restarts the loader on the main thread. onLoadFinished fills the avatars, sets shouldShow from
 * the row count and updates visibility. shouldShow is carried across recreation in the saved-state
 * bundle.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovTextView;

/**
 * The share my schedule section
 */
public class ShareMyScheduleSection extends DetailsSectionImpl implements LifeCycleObserver {

    /**
     * Indicates whether the section should show
     */
    private boolean shouldShow = false;

    /**
     * Constructor.
     */
    public ShareMyScheduleSection(Cursor data, DetailsView detailsView, DataObject details) {
        super(data, detailsView, details);
    }

    /**
     * Called when the shared schedule changes
     * @param isInitialLoad is initial load
     * @param program the program
     */
    private void onScheduleChanged(Boolean isInitialLoad, String program) {
        // Run on the main thread
        Util.runOnMainThread(
            () -> refreshView()
        );
    }

    /**
     * Refresh the view
     */
    private void refreshView() {
        // A change can arrive before the view exists or after the context is gone; in that case
        // nothing is reloaded.
        if (getContext() == null || view == null) {
            return;
        }

        // Restart the loader
        startLoader();
    }

    /**
     * Open the friends page.
     */
    private void openFriendsPage(View view) {
        // Create the nav
        Nav nav = new Nav("/friends");
        // The serial is turned into a string with "" + serial.
        nav.setSerial("" + dataObject.getSerial());

        // Trigger the event
        ReplaceInfoUtil.openNav(nav);
    }

    /**
     * Populate the friends in the layout
     * @param data the data
     */
    private void populateFriends(Cursor data) {
        int count = data.getCount();
        // Rewinds the cursor so that a cursor already read is walked again from its first row.
        data.moveToPosition(-1);

        LinearLayout friendsLayout = view.findViewById(R.id.friends_container);
        friendsLayout.removeAllViews();

        // Stops at the end of the cursor or after three rows, whichever comes first.
        for (int i = 0; data.moveToNext() && i < 3; i++) {
            View friendView = LayoutInflater.from(context).inflate(
                    R.layout.share_my_schedule_friend,
                    friendsLayout,
                    false
            );

            ImageView profileImageView = friendView.findViewById(R.id.friend_image);
            friendsLayout.addView(friendView);

            // Columns 0 to 3 are passed in order to Friend, so the loader's projection must keep
            // that column order.
            Friend friend = new Friend(
                    data.getString(0),
                    data.getString(1),
                    data.getString(2),
                    data.getString(3)
            );

            ImageUtil.PopulateImageView profileImagePopulater = ImageUtil.PopulateImageView.ofUrl(
                    profileImageView,
                    friend.imageUrl
            );

            profileImagePopulater.setPlaceholder(
                    ViewUtil.getPlaceholderDrawable(
                            context,
                            ViewUtil.PLACEHOLDER_TYPE.ATTENDEE
                    )
            );

            profileImagePopulater.start();
        }

        // For example, 5 friends give 3 avatars followed by a "..." text view.
        if (count > 3) {
            TextView dotTextView = new AzimovTextView(getContext());
            dotTextView.setText("...");
            friendsLayout.addView(dotTextView);
        }

        TextView summaryTextView = view.findViewById(R.id.friends_title);
        // The count both selects the plural form and fills the format argument. The resource id is
        // looked up by name through ShareMyScheduleResourceUtil.
        summaryTextView.setText(
                Controller.getAppContext().getResources().getQuantityString(
                        ShareMyScheduleResourceUtil.getSuffixedResourceId("plurals", "friends_title"),
                        count,
                        count
                )
        );

        // The whole section view, not a single avatar, opens the friends page.
        view.setOnClickListener(this::openFriendsPage);
    }

    /**
     * *************************
     * Implemented methods
     * ***************************
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the visibility flag is saved; the friend rows are reloaded.
        outState.putBoolean("state_should_show", shouldShow);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Friends are queried by the current object's serial.
        return ShareMyScheduleStore.getInstance().createFriendsLoader(
                getContext(),
                dataObject.getSerial()
        );
    }

    @Override
    protected View createView(ViewGroup parent) {
        // Create the view
        view = LayoutInflater.from(getContext()).inflate(
                R.layout.share_my_schedule_section,
                parent,
                false
        );

        // When sharing is off or the object is not an event, no listener is added and no loader is
        // started, so shouldShow keeps its default or restored value.
        if (shouldDisplay()) {
            // Register for callback
            Product.getInstance().createShareScheduleSource().addListener(
                    (isInitialLoad, program) -> onScheduleChanged(isInitialLoad, program)
            );

            // Start the loader to display friends
            startLoader();
        }

        return view;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Populate the friends
        populateFriends(data);

        // Update the should show flag
        shouldShow = data.getCount() > 0;

        // Update the view
        updateVisibility();

        // Notify the adapter
        notifyUpdate();
    }

    public boolean shouldDisplay() {
        // Return if share of the schedule is disabled
        if (!Product.getInstance().createShareScheduleSource().isEnabled()) {
            return false;
        }

        // Return whether the object is of type event
        return dataObject.hasTypeName("event");
    }

    @Override
    public DetailsSection.Status getStatus() {
        // Both conditions are needed: the feature must apply to this object, and the last load
        // must have returned at least one friend.
        return shouldDisplay() && shouldShow ? DetailsSection.Status.VISIBLE : DetailsSection.Status.HIDDEN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing state leaves the default false.
            shouldShow = savedInstanceState.getBoolean("state_should_show", false);
        }
    }
}
