/*
 * Shows the favorites screen as a ViewPager of child list fragments, one per favorites tab. The
 * tabs are the ones FavConfig keeps after filtering by the Nav object types, and a tab strip and a
 * bottom bar sit alongside the pager. onViewCreated finds the widgets and calls setupViewPager,
 * which installs FavoritesTabsPagerAdapter, picks the starting tab from the Nav and builds the
 * bottom bar. Page changes, login and logout events and successful sync events rebuild the bar,
 * whose buttons depend on the current tab's style. The buttons call FavoriteSyncApi, AttendeeApi,
 * EmailExporter and NoteFavorites. The adapter and the bar logic share one FavConfig and one set
 * of object types, so a pager position maps to the same tab in both, and refreshBottomBar relies
 * on the adapter that setupViewPager installs.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.core.service.EmailExporter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.FavoritesScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.json.TabConfig;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.MeetingsApi;
import com.selbero.azimov.services.NoteSyncApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The activity relating to the favorites list flow.
*****************************************************************************
*/

public class Favorites_Activity_Fragment extends AzimovFragmentImpl
 {
    // configuration data
    private final FavConfig favConfig =
        FavConfig.getInstance();
    
    // menu fields
    private ViewPager viewPager;
    /**
     * Found in onViewCreated from the inflated layout; setupViewPager binds it to viewPager.
     */
    private PagerSlidingTabStrip tabStrip;
    
/* ****************************************************************************/
// Constructors
/* ****************************************************************************/
    
    /** Create an events fragment
     * 
     * @return 
     */
    public static Fragment createEventsFragment()
    {
        // Delegates to the Product singleton, so the concrete events fragment class is chosen
        // there; the pager uses it for event tables and as its fallback.
        Product p = Product.getInstance();

        return p.createFavoritesFragment();
    }
    
/* ****************************************************************************/
// Overrides
/* ****************************************************************************/
    
    /** Attaches all the fragments that hold the data if necessary 
     * 
     */
    protected void setupViewPager()
    {
        Nav navigation = getNav();

        // Uses the child fragment manager so the tab fragments belong to this fragment; the same
        // Nav gives the object types that filter which tabs exist.
        this.viewPager.setAdapter(
            new FavoritesTabsPagerAdapter(
              getChildFragmentManager(), favConfig, navigation));

        this.tabStrip.setOnPageChangeListener(new
            ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state) { }
            @Override
            public void onPageScrolled(int position,
                float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
              // The bottom bar buttons depend on the selected tab's style, so every page change
              // rebuilds them.
              refreshBottomBar();
            }
        });

        Theme.GetDimension dimension = Theme.GetDimension.create(getContext());
        dimension.setResource(R.integer.L);

        // The themed integer resource drives capitalisation: a value of 1 turns all-caps on, any
        // other value turns it off.
        this.tabStrip.setAllCaps(dimension.resolveInteger() == 1);

        // Binding happens after the adapter is set above, so the strip works from the pager's
        // final adapter.
        this.tabStrip.setViewPager(this.viewPager);
        PagerStripUtil.setupTabStrip(this.tabStrip);
        this.tabStrip.setShouldExpand(true);


        // start routing
        int tab = navigation.getSelectedTabIndex();
        // A tab name carried in the Nav can override the selected index held in the same Nav.
        String selectedTab = navigation.getTab();

        int favidx = favConfig.indexOfTab(selectedTab);

        // Only a match above position 0 overrides; for example, index 0 with a name found at
        // position 2 opens tab 2. The name is then set to "" so it routes only once, and a name
        // matching the first tab leaves the Nav index in charge.
        if (favidx > 0)
        {
            navigation.setTab("");
            tab = favidx;
        }

        // Any negative index falls back to the first tab.
        if (tab < 0)
        {
            tab = 0; // reset
        }
        
        this.viewPager.setCurrentItem(tab);

        // Builds the bar for the starting tab; later rebuilds come from the page listener and the
        // bus handlers.
        refreshBottomBar();
    }

    /** Tracks screen views on resume
     * 
     */
    protected void trackScreenView()
    {
        // Tracking runs only when both the Nav and a context are present, so a resume without them
        // records nothing.
        if(getNav() != null && getContext() != null)
        {
            ScreenViewUtil.trackScreenView(new FavoritesScreenView(getNav()));
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Registers with the event bus so the @Subscribe handlers below receive login, logout and
        // sync events.
        enableBusRegistration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle bundle)
    {
        // The inflated layout must contain the pager and tab strip ids looked up in onViewCreated.
        return inflater.inflate(R.layout.Q0, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);

        // resolve the widgets

        this.viewPager = view.findViewById(R.id.V7);
        this.tabStrip  = view.findViewById(R.id.p6);

        // Without a config no adapter is installed and no sync starts.
        if (this.favConfig != null)
        {
            setupViewPager();

            // The sync on load runs only for a logged-in attendee and only when the config enables
            // it.
            if (AttendeeApi.getInstance().isLoggedIn()
                && CONFIG.isFavoriteViewSyncOnload())
            {
                syncFavorites();
            }
        }
    }
    
/* ****************************************************************************/
// Event Handlers
/* ****************************************************************************/

    /** Refresh the menu items on a login
     * 
     * @param login 
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin login)
    {
        refreshBottomBar();
    }

    /** Refresh the menu items on logout
     * 
     * @param logout 
     */
    @Subscribe
    public void onAttendeeLogout(AttendeeApi.OnAttendeeLogout logout)
    {
        refreshBottomBar();
    }

    /** Refresh the menu items after a sync finishes
     * 
     * @param fin 
     */
    @Subscribe
    public void onFavoriteSyncFinished(
        FavoriteSyncApi.OnFavoriteSyncFinished fin)
    {
        // A failed sync leaves the bar as it is, so the sync button keeps its previous last-synced
        // text.
        if (fin.isSuccess())
        {
            refreshBottomBar();
        }
    }

    @Override
    public void setPlacement(FragmentPlacement placement)
    {
        super.setPlacement(placement);

        // Passes the new placement on to every child tab fragment that implements AzimovFragment;
        // a null list is skipped.
        List<Fragment> fragments =
            getChildFragmentManager().getFragments();

        if (fragments != null)
        {
            for (Fragment f : fragments)
            {
                if (f instanceof AzimovFragment)
                {
                    ((AzimovFragment)f).setPlacement(placement);
                }
            }
        }
    }
    
/* ****************************************************************************/
// Menu Logic
/* ****************************************************************************/

    /** Refresh the menu to show the appropriate items
     * 
     */
    protected void refreshBottomBar()
    {
        // The bar is looked up inside this fragment's view; when it is absent the method does
        // nothing.
        BottomBarView bb = BottomBarUtil.findBottomBar(
            getView(), R.id.x);

        if(bb == null)
        {
            return;
        }

        bb.applyTheme();

        int vpPos = this.viewPager.getCurrentItem();
        // Casts to FavoritesTabsPagerAdapter, so this needs the adapter from setupViewPager and a
        // current item within its count.
        TabConfig.FavTab tab = ((FavoritesTabsPagerAdapter)this.viewPager.getAdapter()).getTab(vpPos);        

        // fav, meeting and friend tabs get sync, logout and export buttons (addSyncButton skips
        // friend tabs). note tabs get only export notes, and other styles add nothing.
        if (TextUtils.equals(tab.getStyle(), "fav")
            || TextUtils.equals(tab.getStyle(), "meeting")
            || TextUtils.equals(tab.getStyle(), "friend"))
        {
            // show the sync button
            addSyncButton(bb, tab);
            addLogoutButton(bb);
            addExportFavesButton(bb);
        }
        else if (TextUtils.equals(tab.getStyle(), "note"))
        {
            addExportNotesButton(bb);
        }
    }

    /** Is sync available?
     * 
     * @return 
     */
    protected boolean isSyncAvailable()
    {
        FavoriteSyncApi api = FavoriteSyncApi.getInstance();

        // Sync-related buttons appear only while the favorite sync endpoint is enabled.
        return api.isEndpointEnabled();
    }

    /** Adds the logout button
     * 
     */
    private void addLogoutButton(BottomBarView view)
    {
        // clear out the old one
        view.removeItemByTag("BtnLogout");

        // The logout button needs three things: a logged-in attendee, the config flag and an
        // available sync endpoint. Otherwise the old button stays removed.
        if(AttendeeApi.getInstance().isLoggedIn()
            && CONFIG.isSyncShowLogoutInBottombar()
            && isSyncAvailable())
        {
            // show the menu
            view.setVisibility(View.VISIBLE);

            // add the logout button
            BarItem.BarItemBuilder b = new
                BarItem.BarItemBuilder(
                    getString(R.string.j6), null);

            b.setOnClickRunnable(
                () -> {
                    // While a sync is running, logout is refused with a toast instead of
                    // interrupting it.
                    if (FavoriteSyncApi.getInstance().active)
                    {
                        AlertUtil.createToast()
                        .setMessageResource(R.string.n6).show();
                    }
                    else
                    {
                        AttendeeApi.getInstance()
                            .performLogout();
                    }
                });
            b.setTag("BtnLogout");
            b.setBottomBar(view);

            b.build();
        }
    }
    
    /** Adds the sync button
     * 
     */
    private void addSyncButton(BottomBarView view, TabConfig.FavTab tab)
    {
        // clear out the old one
        view.removeItemByTag("BtnSync");

        // show the menu
        view.setVisibility(View.VISIBLE);

        // The bar is already visible at this point, so it stays shown even when no sync button is
        // added; friend tabs never get one.
        if (!isSyncAvailable()
            || !CONFIG.isFavouritesShowNavigationControllerToolbar()
            || (CONFIG.isSyncToWebButtonItemHideLoggedOut()
                && !AttendeeApi.getInstance().isLoggedIn())
                    || TextUtils.equals(tab.getStyle(), "friend"))
        {
            return; // no need to add if unavailable
        }
        else if (!FavoriteSyncApi.getInstance().allowsSync())
        {            
            return; // no sync available, so nothing to show
        }

        // build the item
        String title =
            getString(R.string.ca);

        // The title forms the first line; a smaller second line with the last sync time may
        // follow.
        SpannableStringBuilder ssb =
            new SpannableStringBuilder(title);

        // add the last synced status, if necessary
        Date lastUpdate = FavoriteSyncApi.getInstance()
            .getLastSyncTimestamp(tab.getSqlTable());

        if(lastUpdate != null)
        {
            SimpleDateFormat sdf = new SimpleDateFormat(
                "MMMM dd 'at' h:mm a", Locale.getDefault());

            // Formats the current time against lastUpdate as the reference, limited to DAYS, with
            // sdf as the date pattern; the exact wording comes from RelativeDateFormatter.
            RelativeDateFormatter.Builder rdfBuilder =
                new RelativeDateFormatter.Builder();
            rdfBuilder.setDateFormat(sdf);
            rdfBuilder.setLimit(RelativeDateFormatter.DateInterval.DAYS);
            rdfBuilder.setReferenceTime(lastUpdate.getTime());

            RelativeDateFormatter rdf = rdfBuilder.build();

            String updated = rdf.format(System.currentTimeMillis());

            ssb.append("\n");
            ssb.append(getString(R.string.w4, updated));

            // The span starts one past the title to skip the newline; with a 4-character title it
            // covers index 5 to the end, shrinking only the second line to 75%.
            ssb.setSpan(new RelativeSizeSpan(0.75f), title.length() + 1,
                ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // add the menu item
        BarItem.BarItemBuilder b = new
            BarItem.BarItemBuilder(
                ssb, null);

        b.setOnClickRunnable(
            () -> {
                onSyncClicked();
            });
        b.setTag("BtnSync");
        b.setBottomBar(view);

        b.build();
    }
    
    private void addExportFavesButton(BottomBarView view)
    {
        // Returns before removing anything, so with the feature off no export item is touched.
        if (!CONFIG.isEnableFavoritesNavbarExportAll())
        {
            return;  // feature disabled
        }

        // clear out the old one
        view.removeItemByTag("BtnExportFaves");            

        view.setVisibility(View.VISIBLE);

        // add the menu item
        String title = getString(R.string.f4);

        BarItem.BarItemBuilder b = new
            BarItem.BarItemBuilder(
                title, null);

        b.setOnClickRunnable(
            () ->
            {
                exportFavorites();
            });
        b.setTag("BtnExportFaves");
        b.setBottomBar(view);

        b.build();
    }
    
    private void exportFavorites()
    {
        // Parallel lists: names.get(i) labels tabs.get(i), and the dialog's check indexes follow
        // the same order.
        ArrayList<TabConfig.FavTab> tabs = new ArrayList<>();        
        ArrayList<String> names = new ArrayList<>();        
        
        
        FavoritesTabsPagerAdapter adapter =
            (FavoritesTabsPagerAdapter)this.viewPager.getAdapter();
        
        int count = adapter.getCount();
        
        for (int i = 0; i < count; ++i)
        {
            TabConfig.FavTab tab = adapter.getTab(i);
            
            String style = tab.getStyle();
            
            // Friend and note tabs are left out, so only favorite-style tabs are exported.
            if (style.equals("friend") || style.equals("note"))
            {
                // friends and notes not handled here
                //
                continue;
            }
            
            tabs.add(tab);
            names.add(tab.getTabName());
        }
        
        int cnt = names.size();        
        
        // With two or more candidate tabs the user picks them in a dialog; with one or none, that
        // list is exported straight away.
        if (cnt > 1)
        {        
            // must disambiguate
            //
            
            // the selected tabs
            final boolean[] selectedTabs = new boolean[cnt];
            
            // All boxes start unchecked, so the export covers only what the user ticks.
            for (int i = 0; i < cnt; ++i)
            {
                selectedTabs[i] = false;
            }
            
            AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.h4)
                .setMultiChoiceItems(names.toArray(new CharSequence[cnt]),
                  selectedTabs, (dlg, which, isChecked) ->
                  {
                      // Each checkbox writes to the shared array that the positive button later
                      // hands to exportSelected.
                      selectedTabs[which] = isChecked;
                  })
                .setPositiveButton(R.string.c7,
                  ( dlg,  id) ->
                  {
                      // The array index matches the position in tabs, because both lists were
                      // filled in the same loop.
                      exportSelected(selectedTabs, tabs, dlg, id);
                  })
                .setNegativeButton(R.string.T1, ( dlg,  id) -> {});

            builder.create().show();
        }
        else
        {
            EmailExporter.exportFavorites(getContext(), tabs);
        }
    }
    
    private void exportSelected(boolean[] selectedTab, 
        ArrayList<TabConfig.FavTab> tabs, DialogInterface dlg, int which)
    {
        ArrayList<TabConfig.FavTab> selectedTabs = new ArrayList<>();
        
        // Keeps the tabs whose box is checked; if none is checked, an empty list is passed to the
        // exporter.
        for (int i = 0; i < selectedTab.length; ++i)
        {
            if (selectedTab[i])
            {
                selectedTabs.add(tabs.get(i));
            }
        }
        
        EmailExporter.exportFavorites(getContext(), selectedTabs);
    }
                
    private void addExportNotesButton(BottomBarView view)
    {
        // Ignore notes if the global note button is being used
        if(CONFIG.isEnableExportNoteGlobal())
        {
            return;
        }

        // clear out the old one
        view.removeItemByTag("BtnExportNotes");

        // show the menu
        view.setVisibility(View.VISIBLE);

        // add the menu item
        String title =
            getString(R.string.g4);

        BarItem.BarItemBuilder b = new
            BarItem.BarItemBuilder(
                title, null);

        b.setOnClickRunnable(
            () -> {
                exportNotes();
            });
        b.setTag("BtnExportNotes");
        b.setBottomBar(view);

        b.build();
    }

    /** Export all the notes
     *
     */
    private void exportNotes()
    {
        NoteFavorites.shareAllNotes(getActivity());
    }

    /** Performs a sync
     * 
     */
    private void syncFavorites()
    {
        // sync faves
        FavoriteSyncApi.getInstance().sync(null);

        // sync notes
        Product.getInstance().getAppComponent(NoteSyncApi.class).requestSync();

        // sync Meetings
        Product.getInstance().getAppComponent(MeetingsApi.class).syncMeetings();
    }

    /** Handle a click on the sync item
     * 
     */
    private void onSyncClicked()
    {
        // With no network the click is ignored without any message.
        if (!NetworkUtil.isNetworkAvailable()) return;

        AttendeeApi api = AttendeeApi.getInstance();

        // A logged-in attendee syncs favorites, notes and meetings at once; otherwise login is
        // started instead, and no sync follows here.
        if(api.isLoggedIn())
        {
            syncFavorites();
        }
        else
        {
            api.login(getActivity(), null);
        }
    }

/* ****************************************************************************/
// Favorites Tabs Pager Adapter
/* ****************************************************************************/
    
    public static class FavoritesTabsPagerAdapter
        extends FragmentPagerAdapter {

        /**
         * Shared with the host fragment, so pager positions and bottom bar lookups resolve to the
         * same tabs.
         */
        private final FavConfig favConfig;

        /**
         * The Nav object types, passed to every FavConfig lookup so that count, titles and tabs
         * all use one filter.
         */
        String[] tabTitles;
        Nav navigation;

        public FavoritesTabsPagerAdapter(FragmentManager fm,
            FavConfig favConfig, Nav navigation)
        {
            // Only the visible page's fragment reaches RESUMED; the other cached pages stay at
            // STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            this.favConfig = favConfig;
            this.tabTitles = navigation.getObjTypes();
            this.navigation = navigation;
        }

        /** Get count
         * 
         * @return 
         */
        @Override
        public int getCount()
        {
            return this.favConfig.countTabs(tabTitles);
        }

        /** Get titles
         * 
         * @param position
         * @return 
         */
        @Override
        public CharSequence getPageTitle(int position)
        {
            return this.favConfig.getFilteredTabName(position, tabTitles);
        }
        
        /** Gets the fragment for this tab
         * 
         * @param position
         * @return 
         */
        @Override
        public Fragment getItem(int position)
        {
            // The style check comes first: a meeting style or an "m" type gives meetings, then
            // friend and note. Otherwise the SQL table picks the fragment case-insensitively, and
            // any unknown table falls back to events; for example, a fav tab on table VENUE gives
            // Favorites_VenuesList_F.
            TabConfig.FavTab tabData =
                this.favConfig.getFilteredTab(position, tabTitles);
            
            String t = tabData.getSqlTable();
            
            Fragment result;
            
            List<String> types =
                Arrays.asList(tabData.getTypes());

            if (tabData.getStyle().equals("meeting")
                || types.contains("m"))
            {
                result = new MeetingsEventsList_Fragment();
            }
            else if (tabData.getStyle().equals("friend"))
            {
                // friends view
                result = new FriendsList_Fragment();
            }
            else if (tabData.getStyle().equals("note"))
            {
                result = new Favorites_NotesList_F();
            }
            else if (t.equalsIgnoreCase("event"))
            {
                result = Favorites_Activity_Fragment.createEventsFragment();
            }
            else if (t.equalsIgnoreCase("venue"))
            {
                result = new Favorites_VenuesList_F();
            }
            else if (t.equalsIgnoreCase("event_type"))
            {
                result = new Favorites_IndexesList_F();
            }
            else if (t.equalsIgnoreCase("attendee"))
            {
                result = new Favorites_AttendeesList_F();
            }
            else
            {
                // default
                //
                result = Favorites_Activity_Fragment.createEventsFragment();
            }

            // The child lists read these keys: "type" drives their loaders and "max_degree" the
            // index tiers.
            Bundle args = new Bundle();

            String[] stypes = tabData.getTypes();
            int maxDegree = tabData.getMaxDegree();
            boolean forceLogin = tabData.isForceLogin();
            String emptyViewTitle = tabData.getEmptyViewTitle();
            String emptyViewSubtitle = tabData.getEmptyViewSubtitle();
            
            args.putStringArray("type", stypes);
            args.putInt("max_degree", maxDegree);
            args.putBoolean("force_login", forceLogin);
            args.putParcelable("navigation", navigation.toAndroidUri());
            args.putString("empty_view_title", emptyViewTitle);
            args.putString("empty_view_subtitle", emptyViewSubtitle);

            result.setArguments(args);

            return result;
        }
        
        public TabConfig.FavTab getTab(int idx)
        {
            // Uses the same filter as getItem, so the tab returned for a position matches the
            // fragment shown there.
            return this.favConfig.getFilteredTab(idx, tabTitles);
        }
    }
    
/* ****************************************************************************/

    @Override
    public FragmentPlacement getPlacement()
    {
        // Always reports MASTER, whatever value setPlacement passed on.
        return FragmentPlacement.MASTER;
    }
    
}
