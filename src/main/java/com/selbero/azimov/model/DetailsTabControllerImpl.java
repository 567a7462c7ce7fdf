package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.SectionWithListView;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.pojo.sections.DataExtensionSection;
import com.selbero.azimov.pojo.sections.LabelSection;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteException;

/**
 * Sections tabs controller
 *
 * Handles the splitting of sections into different tabs etc
 */
public class DetailsTabControllerImpl implements DetailsTabController {

    /**
     * tabs and sectionsByTab are kept index-aligned: loadTabs adds one entry to each per tab row,
     * and setSections removes from both at the same index, so tab i always describes the sections
     * in sectionsByTab.get(i).
     */
    List<DetailsTab> tabs = new Vector<DetailsTab>();
    /** Map of the section serial as key, and tab index as the value */
    Map<String, Integer> sectionTabIndex = new HashMap<String, Integer>();

    /** Map of all the sections split into a list of tabs */
    List<List<DetailsSection>> sectionsByTab = new Vector<List<DetailsSection>>();
    /** The views for the different tabs */
    Map<Integer, View> tabViews = new HashMap<Integer, View>();
    private final Context context;

    /** Constructor for the section controller */
    public DetailsTabControllerImpl() {
        // The application context is used for the spacer views and dimension lookups; the views in
        // createTabView are built with the context passed in by the caller.
        context = Controller.getAppContext();

    }

    /** The scroll listener for the detail list annotation bar */
    AzimovScrollView.ScrollViewListener scrollListener = new AzimovScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(AzimovScrollView scrollview, int x, int y, int oldX, int oldY) {
            try {
                // post the vertical scroll position
                BusProvider.post(new OnDetailListScrollEvent(y));
            } catch (Exception e) {
                // Any failure while posting the scroll position is logged and swallowed so that
                // scrolling itself is never interrupted.
                com.selbero.azimov.util.Log.debug("DetailsTabControllerImpl", e.getMessage());
            }

        }
    };

    /**
     * Clear the section lists
     */
    private void clearSectionLists() {
        // Only the contents are cleared, not the outer list, so the tab count and the indexes held
        // in sectionTabIndex stay valid for the next setSections.
        for (List<DetailsSection> l : sectionsByTab) {
            l.clear();
        }
    }

    /**
     * Create a spacer view which will be at the top of the tab view
     */
    private View createSpacerView(int height) {
        View spacer = new View(context);
        // This id lets createTabView recognise a layout that already starts with a spacer.
        spacer.setId(R.id.q0);
        // The spacer is 1 px wide; only its height matters, to push the first section below the
        // header.
        spacer.setLayoutParams(new ViewGroup.LayoutParams(1, height));
        return spacer;
    }


    /**
     * Apply horizontal margins to the given margin layout params
     *
     * @param lllp the layout params to apply the margins to
     */
    private void applyHorizontalMargins(ViewGroup.MarginLayoutParams lllp) {
        Theme.GetDimension d = Theme.GetDimension.create(context);
        d.setResource(R.dimen.g);

        // The dimension is truncated to whole dp before conversion to pixels, e.g. 16.7 becomes 16
        // dp.
        int dp = Util.dpToPx(d.resolveFloat().intValue());
        lllp.setMargins(dp, 0, dp, 0);
    }


    /**
     * Add the section label
     *
     * @param tabView        the tab view
     * @param lastTabSection the current label section
     * @param section        the current section
     * @return the label section the section belongs to
     */
    private LabelSection addSectionLabel(LinearLayout tabView, LabelSection lastTabSection, DetailsSection section) {
        // get the header
        String header = section.getTitle();

        // sections without a header/title are not added to a label
        if (TextUtils.isEmpty(header)) {
            // An untitled section joins no label, and the current label stays open for the
            // sections after it.
            return lastTabSection;
        }

        // start a new label when the header differs from the current one
        if (header.equalsIgnoreCase(lastTabSection.getTitle()) == false) {
            // create the label view
            lastTabSection = new LabelSection();
            // Titles compare case-insensitively, so consecutive sections titled "Info" and "INFO"
            // share one label.
            View stv = lastTabSection.getView(tabView);

            // a container for the layout
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // we need to apply root level margins
            if (lastTabSection.isExpandable()) {
                // The label gets the root-level horizontal margins only when it is expandable.
                applyHorizontalMargins(lllp);
            }

            // add the label view
            tabView.addView(stv, lllp);

            // call on add to layout
            if (lastTabSection instanceof LifeCycleObserver) {
                ((LifeCycleObserver) lastTabSection).onCreate(null);
                ((LifeCycleObserver) lastTabSection).onStart();
            }

        }


        // add the section
        lastTabSection.addSection(section);
        // Either the new label or the unchanged one is returned, and the caller passes it back in
        // for the next section.
        return lastTabSection;
    }

    /**
     * Set the list of sections and set them up by their tabs
     */
    @Override
    public void setSections(final List<DetailsSection> sections) {
        // clear the sections
        clearSectionLists();

        // the views
        tabViews.clear();

        // loop through all the sections
        for (DetailsSection s : sections) {

            // get the tab reference index
            // + '' to avoid int to long merging
            Integer idx = sectionTabIndex.get("" + s.getLastUpdated());
            // A section whose serial no tab lists falls into the first tab.
            if (idx == null) {
                idx = 0;
            }

            // add the section to the list
            try {
                // A tab index with no matching list is logged and that section is dropped, not
                // added elsewhere.
                sectionsByTab.get(idx).add(s);
                if (s.isTabTitleSource()) {
                    // If several sections in a tab are title sources, the last one in the input
                    // wins.
                    tabs.get(idx).setSection(s);
                }
            } catch (IndexOutOfBoundsException e) {
                Log.debugWithThrowable(DetailsTabControllerImpl.class.getSimpleName(), "IndexOutOfBoundsException", e);
            }
        }


        // filter a list of tabs
        for (int i = sectionsByTab.size() - 1; i >= 0; i--) {
            // This walks backwards so that removing index i does not shift the indexes still to be
            // visited; tabs and sectionsByTab are removed together to stay aligned.
            List<DetailsSection> sectionList = sectionsByTab.get(i);
            // A tab whose only section is a data extension is dropped when that extension has no
            // value; an empty key keeps the tab.
            if (sectionList.size() == 1 && sectionList.get(0) instanceof DataExtensionSection) {
                DataExtensionSection des = (DataExtensionSection) sectionList.get(0);
                String key = des.getDataExtensionKey();

                // we have a data extension section
                if (!TextUtils.isEmpty(key)) {
                    String value = des.getDataObject().getDataExtension(key);

                    if (TextUtils.isEmpty(value)) {
                        sectionsByTab.remove(i);
                        tabs.remove(i);
                    }

                }
            } else if (sectionList.size() == 0) {
                // remove the empty tab
                sectionsByTab.remove(i);
                tabs.remove(i);
            }
        }
    }

    /**
     * Get the tab view matching the tab index
     */
    @Override
    public View getTabView(int tabIndex) {
        // This is null for a tab not built by createTabView since the last setSections.
        return tabViews.get(tabIndex);
    }

    /**
     * Clear the controller
     */
    @Override
    public void clear() {
        sectionsByTab.clear();
        sectionTabIndex.clear();
        // Views built after this get a null listener and post no scroll events.
        scrollListener = null;
    }

    /**
     * Get the index of the tab with the given serial
     */
    @Override
    public int getTabIndex(String tabId) {
        // The tab serial is compared exactly, and an unknown serial resolves to the first tab.
        for (int i = 0; i < tabs.size(); i++) {
            DetailsTab dt = tabs.get(i);
            if (dt.getSerial().equals(tabId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Load the tabs for the given type
     */
    @Override
    public void loadTabs(String type) {
        // query the databases
        SqlQuery sq = new SqlQuery();
        // The inner JOIN yields only tabs with at least one display entry of this type, one row
        // per tab, ordered by sort_order, with the section serials comma-joined. Rows are appended
        // to any tabs already loaded.
        sq.appendRaw(
                "SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.serial) FROM details_display_tabs ddt" +
                        " JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ?" +
                        " GROUP BY ddt.serial" +
                        " ORDER BY ddt.sort_order");
        sq.addArg(type);

        // perform the query
        try {
            // On a query error, the tabs read before the failure are kept and the fallbacks below
            // still apply.
            Cursor c = Database.getSqliteDb().rawQueryFromBuilder(sq);

            // build the tabs serials
            int index = 0;
            while (c.moveToNext()) {
                String tabSerial = c.getString(0);
                String name = c.getString(1);
                tabs.add(new DetailsTab(tabSerial, name));

                // get the sections and add them to the map
                String sectionSerials = c.getString(2);
                // For example, "12,15" maps keys "12" and "15" to this tab's index; a serial
                // listed by two tabs ends up mapped to the later one.
                String[] sections = sectionSerials.split(",");
                for (String section : sections) {
                    sectionTabIndex.put(section, index);
                }

                // add a list of sections to the section
                sectionsByTab.add(new ArrayList<DetailsSection>());

                // increment index
                index++;
            }

            // close the cursor
            c.close();
        } catch (SQLiteException e) {
            Log.debugWithThrowable(DetailsTabControllerImpl.class.getSimpleName(), "loadSections", e);
        }

        // lets make sure we have at least one tab
        if (tabs.isEmpty()) {
            // A single fallback tab keeps the tab count at least one, so index 0 is always valid.
            tabs.add(new DetailsTab("Not shown"));
        }

        // and check the list as well
        if (sectionsByTab.isEmpty()) {
            // This is checked separately so that sectionsByTab.get(0) works even when tabs was
            // filled but no section list was added.
            sectionsByTab.add(new ArrayList<DetailsSection>());
        }

    }


    @Override
    public int getTabCount() {
        // The count comes from the section lists, and setSections keeps it equal to the number of
        // tabs.
        return sectionsByTab.size();
    }

    /**
     * Get the tab title
     */
    @Override
    public String getTabTitle(int forIndex) {
        DetailsTab dt = tabs.get(forIndex);
        // With no title-source section the suffix is empty, so a tab named "Info" gives the title
        // "Info " with a trailing space.
        return dt.getName() + " " + dt.getSectionTitle();
    }

    /**
     * Get the sections at the given tab index
     */
    public List<DetailsSection> getSections(int tabIndex) {
        return sectionsByTab.get(tabIndex);
    }

    /**
     * Get the tab view at the given tab index
     */
    @Override
    public View createTabView(Context context, int tabIndex, int spacerHeight) {
        // Views are cached per index until setSections clears them, so a tab is built only once.
        View tabView = tabViews.get(tabIndex);

        // check we have a view, if not create a view
        if (tabView == null) {
            // use a scroll view since this should be scrollable
            AzimovScrollView scroll = new AzimovScrollView(context);
            tabView = scroll;
            scroll.setFillViewport(true);

            // wrap content layout
            LinearLayout tabLayout = new LinearLayout(context);
            tabLayout.setOrientation(LinearLayout.VERTICAL);

            // Need a placeholder, otherwise a first section could get hidden underneath the transparent header
            List<DetailsSection> sections = getSections(tabIndex);

            // the label the sections are currently grouped under
            LabelSection lastTabSection = new LabelSection();

            // a single list view section gets the spacer height as its inner padding
            if (sections.size() == 1 && sections.get(0) instanceof SectionWithListView) {
                // A tab holding only a list section pads its own list instead of getting a spacer,
                // and it gets no scroll listener. Otherwise the layout is always new and empty
                // here, so it always gets the spacer.
                SectionWithListView listSection = (SectionWithListView) sections.get(0);
                listSection.setTopOffset(spacerHeight);

                // otherwise the layout gets a spacer view and the scroll listener
            } else if (tabLayout.getChildCount() == 0 || tabLayout.getChildAt(0).getId() != R.id.q0) {
                // set a spacer to the layout
                tabLayout.addView(createSpacerView(spacerHeight));

                // Set the scroll listener onto the scroll view - this is the annotation bar listener
                scroll.setScrollViewListener(scrollListener);
            }

            // loop through all the sections
            for (DetailsSection section : sections) {

                // get the section view
                View v = section.getView(tabLayout);

                // get the linear layout params to be placed within the list view
                ViewGroup.LayoutParams llp = v.getLayoutParams();


                // set the layout params
                if (llp == null) {
                    // Sections that set no params fill the width and wrap their height.
                    llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                // we need to apply root level margins
                if (section.isExpandable() && (llp instanceof ViewGroup.MarginLayoutParams)) {
                    // get the margin layout params
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) llp;
                    // Margins can only be applied when the params carry margins; otherwise the
                    // section keeps none.
                    applyHorizontalMargins(mlp);
                }

                // create a section label if needed
                if (!section.isHeaderHidden()) {
                    // The label view is added before the section view so that it appears above it.
                    lastTabSection = addSectionLabel(tabLayout, lastTabSection, section);
                }

                // add the view to the layout
                tabLayout.addView(v, llp);

                // call on add to layout
                if (section instanceof LifeCycleObserver) {
                    ((LifeCycleObserver) section).onCreate(null);
                    ((LifeCycleObserver) section).onStart();
                }
            }

            // add the tab layout to the scroll view
            scroll.addView(tabLayout);

            // map the view to the index
            tabViews.put(tabIndex, tabView);
        } else {
            // ensure we remove the view from its previous parent
            ViewGroup parent = (ViewGroup) tabView.getParent();
            if (parent != null) {
                // A view can have only one parent; adding a cached view elsewhere without
                // detaching it first throws IllegalStateException.
                parent.removeView(tabView);
            }
        }

        return tabView;
    }

    /**
     * This is executed when we show/hide the tab
     *
     * @param tabIndex the tab index that has shown or hidden
     */
    @Override
    public void onTabVisible(int tabIndex) {
        // check this is within the tabs list
        if ((tabIndex < 0) || (tabIndex >= sectionsByTab.size()) || tabIndex >= tabs.size()) {
            // Indexes outside either list are ignored, which covers tabs removed by setSections.
            return;
        }

        for (DetailsSection section : sectionsByTab.get(tabIndex)) {
            section.onShow();
        }
    }

    /**
     * Details tabs
     */
    private class DetailsTab {
        private String serial;
        private String name;
        private DetailsSection section;

        public DetailsTab(String name) {
            // The serial "-1" marks a tab that no database row backs.
            this("-1", name);
        }

        private String getSectionTitle() {
            // The suffix comes from the section set through setSection; without one the suffix is
            // empty.
            return section != null ? section.getCountText() : "";
        }

        public String getSerial() {
            return serial;
        }

        public String getName() {
            return name;
        }

        public void setSection(DetailsSection detailsSection) {
            this.section = detailsSection;
        }

        public DetailsTab(String serial, String name) {
            this.serial = serial;
            this.name = name;
        }
    }


}
