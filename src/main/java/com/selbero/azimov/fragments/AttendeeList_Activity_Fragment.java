/*
 * Shows attendee-related lists as pager tabs whose set, titles and order come from a JSON config
 * string. getAttendeeTabs parses that config once, drops unknown types and beacon tabs when
 * beacons are off, and falls back to one untitled ATTENDEES tab; the pager adapter reads the
 * cached list for count, titles and items. Each tab type maps to a fragment class that receives
 * this fragment's own arguments. The nav's tab name picks the starting page, and back presses and
 * placement changes are passed on to child fragments.
 */
package com.selbero.azimov.fragments;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.fragment.aroundme.AroundMeFragment;
import com.pritelor.core.model.Product;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.AttendeeListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeList_Activity_Fragment extends AbsTabsPager_F {

    private enum AttendeeTabType {
        ATTENDEES,
        FB_FRIENDS,
        LI_FRIENDS,
        MATCHES,
        AROUND_ME_VENUE
    }

    /**
     * Returns a fragment for the attendee type
     * @param type The type of attendee to show a list for
     * @return The fragment to return
     */
    private static Fragment createFragmentForType(AttendeeTabType type) {
        // Every current type maps to a fragment. A type not listed here returns null, and getItem
        // would then throw on the setArguments call.
        Fragment fragment = null;
        // FB_FRIENDS and LI_FRIENDS share the FriendsList_Fragment class.
        switch (type) {
            case ATTENDEES:
                fragment = new AttendeeList_F();
                break;
            case MATCHES:
                fragment = new Nav("/matches").createFragment();
                break;
            case FB_FRIENDS:
            case LI_FRIENDS:
                fragment = new FriendsList_Fragment();
                break;
            case AROUND_ME_VENUE:
                fragment = new AroundMeFragment();
                break;
        }
        return fragment;
    }

    private static class AttendeeTab {

        String title;
        AttendeeTabType type;

        private AttendeeTab(String title, AttendeeTabType type) {
            this.title = title;
            this.type = type;
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page is moved to resumed; the other pages stop
            // at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return getAttendeeTabs().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getAttendeeTabs().get(position).title;
        }

        @Override
        public Fragment getItem(int position) {
            AttendeeTab tab = getAttendeeTabs().get(position);

            // A new fragment is built for each requested position from that tab's type.
            Fragment fragment = createFragmentForType(
                    tab.type
            );
            // Every tab gets the same arguments as this container, including its nav.
            fragment.setArguments(AttendeeList_Activity_Fragment.this.getArguments());

            return fragment;
        }
    }

    /**
     * Built lazily by getAttendeeTabs and then reused, so config changes after the first call are
     * not picked up.
     */
    private List<AttendeeTab> attendeeTabs;

    private List<AttendeeTab> getAttendeeTabs() {
        if (attendeeTabs == null) {
            // Networking tabs take precedence; attendee tabs are read only when networking tabs
            // are empty.
            String tabsConfig = CONFIG.getNetworkingTabs();
            if (TextUtils.isEmpty(tabsConfig)) {
                tabsConfig = CONFIG.getAttendeeTabs();
            }

            if (!TextUtils.isEmpty(tabsConfig)) {
                try {
                    // handle json object
                    JSONArray tabs;
                    // Accepts either an object holding a "tabs" array or a bare array.
                    if (tabsConfig.startsWith("{")) {
                        JSONObject contents = new JSONObject(tabsConfig);
                        tabs = contents.getJSONArray("tabs");
                    } else {
                        tabs = new JSONArray(tabsConfig);
                    }

                    attendeeTabs = new ArrayList<>(tabsConfig.length());

                    for (int i = 0; i < tabs.length(); i++) {
                        JSONObject tabConfig = tabs.getJSONObject(i);

                        // A missing "name" throws JSONException, which ends parsing and replaces
                        // the list with an empty one.
                        String tabTitle = tabConfig.getString("name");

                        try {
                            // Upper-casing with Locale.US lets, for example, "fb_friends" match
                            // FB_FRIENDS under any device locale; an unknown type throws
                            // IllegalArgumentException and only that entry is skipped.
                            AttendeeTabType tabType = AttendeeTabType.valueOf(
                                    tabConfig.getString("type").toUpperCase(Locale.US)
                            );

                            if (tabType == AttendeeTabType.AROUND_ME_VENUE) {
                                // make sure beacon is enabled
                                BeaconComponent beaconComponent = Product.getInstance()
                                        .getAppComponent(BeaconComponent.class);

                                // An around-me tab is added only when the beacon manager is
                                // enabled.
                                if (!beaconComponent.getBeaconDelegateManager().isEnabled()) {
                                    // skip
                                    continue;
                                }
                            }

                            attendeeTabs.add(
                                    new AttendeeTab(
                                            tabTitle,
                                            tabType
                                    )
                            );
                        } catch (IllegalArgumentException e) {
                            Log.verboseWithThrowable(
                                    "AttendeeList_Activity_Fragment",
                                    "Invalid tag name",
                                    e
                            );
                        }
                    }

                } catch (JSONException e) {
                    Log.verboseWithThrowable(
                            "AttendeeList_Activity_Fragment",
                            "Error when parsing CONFIG_attendee_tabs",
                            e
                    );

                    // Tabs already parsed before the error are dropped with the old list, and the
                    // default tab below takes over.
                    attendeeTabs = new ArrayList<>();
                }
            } else {
                attendeeTabs =  new ArrayList<>();
            }
        }

        // Runs on every call, but after the first fill the list is no longer empty, so the default
        // is added at most once.
        if (attendeeTabs.isEmpty()) {
            // default to a single ATTENDEE type and unnamed
            attendeeTabs.add(
                    new AttendeeTab("", AttendeeTabType.ATTENDEES)
            );
        }

        return attendeeTabs;
    }

    @Override
    public boolean onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // The current child handles back first; its return value decides whether the press was
        // consumed.
        if (fragment != null && fragment instanceof AzimovFragment) {
            return ((AzimovFragment) fragment).onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // track screen view
        trackScreenView();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new MyPagerAdapter(getChildFragmentManager());
    }

    @Override
    protected void initPager(View v) {
        super.initPager(v);

        // pick correct page based on nav
        Nav nav = getNav();
        if (nav != null) {
            String tabName = nav.getTab();

            if (!TextUtils.isEmpty(tabName)) {

                // i counts positions in the filtered tab list, so for tabs [ATTENDEES, MATCHES] a
                // nav tab "matches" selects page 1.
                int i=0;
                for (AttendeeTab tab : getAttendeeTabs()) {
                    // Matching compares against the enum name, ignoring case, not the configured
                    // title.
                    if (tab.type.name().equalsIgnoreCase(tabName)) {
                        pager.setCurrentItem(i);
                        break;
                    }
                    i++;
                }
            }
        }
    }

    @Override
    public void onPlacementChanged(FragmentPlacement placement) {
        super.onPlacementChanged(placement);

        // forward to children
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Every child that is an AzimovFragment receives the new placement, not only the visible
        // page.
        if (fragments != null) {
            for (Fragment frag : fragments) {
                if (frag instanceof AzimovFragment) {
                    ((AzimovFragment) frag).onPlacementChanged(placement);
                }
            }
        }
    }

    protected void trackScreenView() {
        if (getNav() == null || getContext() == null) {
            return;
        }

        ScreenViewUtil.trackScreenView(
                new AttendeeListScreenView(getNav())
        );
    }

    @Override
    public FragmentPlacement getPlacement() {
        // Reports MASTER whatever placement was passed to onPlacementChanged.
        return FragmentPlacement.MASTER;
    }
}
