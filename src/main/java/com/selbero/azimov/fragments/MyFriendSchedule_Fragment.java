/*
 * Shows the events of one friend's shared schedule as a favorites list. onCreate resolves the
 * friend from the navigation serial through ShareMyScheduleStore. createCursorLoader and
 * configureAdapters both read that friend, so they rely on onCreate having run first. The loader
 * queries events by the friend's event serials, and the adapter gets a centered header with the
 * friend's name and picture. Every FavoriteChange event posted on the bus reloads the data.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

@Deprecated
public class MyFriendSchedule_Fragment extends Favorites_EventsList_F {

    private Friend friend;

    @Override
    protected SqlCursorLoader createCursorLoader() {

        // Load the IDs
        Long[] eventSerials = ShareMyScheduleStore.getInstance().getEventSerials(friend.serial);

        // A null array is replaced as well as an empty one, so setSerials always gets at least one
        // element.
        if (eventSerials == null || eventSerials.length == 0) {

            // Use a hack to ensure no results!
            eventSerials = new Long[1];
            eventSerials[0] = (long)-1;
        }


        // Create a query builder and fill the loader
        EventsQueryBuilder qb = new EventsQueryBuilder();
        qb.setSerials(eventSerials);
        // Whether the list is limited to what's-on events depends on a config flag.
        qb.setWhatsOnOnly(CONFIG.isShareMyScheduleFilterShowWhatson());
        // Events are sorted by start time, and events that start at the same time are sorted by
        // name.
        qb.setOrderBy("event.time_start, event.name");
        return qb.newCursorLoader();
    }

    @Override
    protected void configureAdapters(MergeAdapter adapter) {

        // Use centered header
        final View headerView = ViewUtil.inflateHeaderView(getActivity(), HeaderType.CENTERED);
        ((TextView)headerView.findViewById(R.id.A2)).setText(friend.name);
        headerView.findViewById(R.id.i6).setVisibility(View.GONE);

        // The header image is loaded from the friend's imageUrl, with the attendee placeholder
        // configured before start() begins filling the view.
        final ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.ofUrl((ImageView)headerView.findViewById(R.id.z6), friend.imageUrl);
        populateImageView.setPlaceholderType(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
        populateImageView.start();

        ViewUtil.styleSectionView(getActivity(), headerView, "", "", R.color.I0, R.color.I0);
        // The background drawable is built from R.color.H0 and set after styleSectionView has
        // styled the header.
        final Theme.DrawableBuilder bb = Theme.DrawableBuilder.create(getActivity());
        bb.setResource(R.color.H0);
        Reflect.setBackground(headerView, bb.build());

        adapter.addView(headerView);

    }

    /**
     * Only the empty-state message has text, and it comes from a localized string lookup.
     */
    @Override
    public String getEmptyMessage() {
        return ShareMyScheduleResourceUtil.getLocalizedString("share_my_sched_no_fav");
    }

    @Override
    public Drawable getEmptyDrawable() {
        return null;
    }

    @Override
    public String getEmptyTitle() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the friend
        Nav nav = getNavigation();
        // When there is no navigation, or the serial matches no stored friend, a Friend("") is
        // used, so later reads of friend.serial, name and imageUrl do not dereference a null
        // friend.
        if (nav != null) {

            // decode the friend
            this.friend = ShareMyScheduleStore.getInstance().getFriend(nav.getSerial());

            // bad serial
            if (this.friend == null) {
                this.friend = new Friend("");
            }
        } else {
            this.friend = new Friend("");
        }

        // This is cleared after super.onCreate, so any value the superclass set there is
        // overwritten.
        ignoreNextReload = false;
    }

    @Override
    public void loadContent() {
        // Agenda mode is turned off after the superclass has loaded content, and only when the
        // adapter is an EventAdapter.
        super.loadContent();

        // disable agenda mode
        if (adapter instanceof EventAdapter) {
            ((EventAdapter) adapter).disableAgenda();
        }
    }

    /**
     * Any favorite change reloads the friend's list, whatever the change was.
     */
    @Override
    @Subscribe
    public void onStatusChange(FavoriteChange status) {
        reloadData();
    }
}
