/*
 * Lists friends from the share-my-schedule store so the user can share their schedule with one.
 * The base friends list is changed here: the bottom bar is hidden, no share toggle is added, and a
 * row tap shares the schedule with that row's friend.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.core.model.Product;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.FriendAdapter;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.view.BottomBarView;

/**
 * Invite friend fragment, presents all friends with the ability to invite them
 * to share schedule.
 */
public class InviteFriends_Fragment extends FriendsList_Fragment {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns the same store loader for any id and ignores the args.
        return ShareMyScheduleStore.getInstance().createLoader(getActivity());
    }

    @Override
    protected void addBottomBar() {
        // Hide the bottom bar
        final BottomBarView bar = BottomBarUtil.findBottomBar(getView(), R.id.bottom_bar);
        // The bar may be absent from the view, in which case nothing is hidden.
        if ( bar != null){
            bar.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected String getEmptyMessage() {
        return ShareMyScheduleResourceUtil.getLocalizedString("share_my_sched_all_friends");
    }

    @Override
    protected void addShareToggle(MergeAdapter mergeAdapter) {
        // Do nothing
    }

    @Override
    protected void createFriendAdapter() {
        // Each row's tag must hold its Friend. The tap starts sharing through the product's share
        // source with the current activity.
        friendAdapter = new FriendAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Friend of the clicked row
                final Friend friend = (Friend) view.getTag();
                // Share the schedule with the friend
                Product.getInstance().createShareScheduleSource()
                        .shareScheduleWith(getActivity(), friend);
            }
        });
    }

}
