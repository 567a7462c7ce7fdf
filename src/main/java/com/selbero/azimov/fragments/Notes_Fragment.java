/*
 * Shows notes in swipeable tabs, one tab per entry of the configured note tabs. onCreate parses
 * CONFIG.getNoteTabs() into a TabConfig. onCreateView inflates the layout, adds the optional
 * export button to the bottom bar and finds the pager. onViewCreated then hands the TabConfig to
 * MyPagerAdapter, binds the tab strip and requests a note sync. The adapter builds a
 * Favorites_NotesList_F for each tab from that tab's SQL table and types. tabConfig must be set in
 * onCreate before onViewCreated builds the adapter, and viewPager must be found in onCreateView
 * before it is used.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.json.TabConfig;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.NoteSyncApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import org.json.JSONArray;

/**
 * Fragment to show notes by tab
 *
 */
public class Notes_Fragment extends AzimovFragmentImpl {

    /**
     * View Pager which contains UI elements
     */
    private ViewPager viewPager;
    /**
     * The tab configuration
     */
    private TabConfig tabConfig;

    /**
     * Export all notes
     */
    private void openNoteFavorites() {
        // Every note is shared through the hosting activity, not only the notes of the current
        // tab.
        NoteFavorites.shareAllNotes(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the tabs which are configured
        final JSONArray tabs = CONFIG.getNoteTabs();

        // initialize tab configuration
        this.tabConfig = new TabConfig(tabs);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.Q0, container, false);

        // The bottom bar is set up before the pager reference is taken, using the freshly inflated
        // root view.
        setupBottomBar(rootView);

        // get references to views
        this.viewPager = rootView.findViewById(R.id.V7);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager is used, so the tab fragments belong to this fragment and not
        // to the activity.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), tabConfig);
        viewPager.setAdapter(adapter);

        PagerSlidingTabStrip tabs = view.findViewById(R.id.p6);
        PagerStripUtil.setupTabStrip(tabs);
        tabs.setViewPager(viewPager);
        // Tab widths expand to fill the strip.
        tabs.setShouldExpand(true);

        // Request a sync
        if (AttendeeApi.getInstance().isLoggedIn()) {

            // A sync is requested only for a logged-in attendee, through the NoteSyncApi component
            // that Product supplies.
            Product.getInstance().getAppComponent(NoteSyncApi.class).requestSync();
        }
    }

    /**
     * Setup the bottom bar to support sharing
     */
    protected void setupBottomBar(View root) {

        final BottomBarView bottomBar = BottomBarUtil.findBottomBar(root, R.id.x);
        bottomBar.applyTheme();

        // Without this flag the bar is still themed, but this method adds no item to it.
        if (CONFIG.isEnableExportNoteGlobal()) {

            final String text = SEMANTICS.notesFooterExportButton();
            final BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(text, null);
            builder.setOnClickRunnable(() -> openNoteFavorites());
            builder.setBottomBar(bottomBar);
            builder.build();
        }
    }

    /**
     * Adapter which holds all note tabs
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab configuration
         */
        private final TabConfig tabConfig;

        /**
         * Constructor for the pager adapter
         *
         * @param fm        The fragment manager (passed to super constructor)
         * @param tabConfig The desired tab configuration
         */
        public MyPagerAdapter(FragmentManager fm, final TabConfig tabConfig) {
            // With this behavior only the visible tab's fragment is resumed, and the other tab
            // fragments stay at most started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            this.tabConfig = tabConfig;
        }

        @Override
        public int getCount() {
            // The page count and page titles come from the same TabConfig, so tabs and titles stay
            // aligned by position.
            return this.tabConfig.getTabCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return this.tabConfig.getTabName(position);
        }


        @Override
        public Fragment getItem(int position) {

            // Each call builds a new list fragment whose arguments carry the tab's table under
            // "sql_table" and its types under "type". FragmentPagerAdapter calls this only when it
            // has no fragment for that position yet.
            final Bundle args = new Bundle();
            final TabConfig.FavTab tab = this.tabConfig.getTab(position);
            args.putString("sql_table", tab.getSqlTable());
            args.putStringArray("type", tab.getTypes());

            final Fragment fragment = new Favorites_NotesList_F();
            fragment.setArguments(args);

            return fragment;
        }
    }


}
