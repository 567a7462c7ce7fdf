/*
 * Shows the indexes of one category for one event as a master-pane list, using values read from
 * the fragment's navigation. onActivityCreated takes the event serial, category id and
 * hidden-entry flag from that navigation. loadContent then adds optional header views, the index
 * adapter and a trailing row to the shared merge adapter, and restarts loader 0, whose query uses
 * those three values. A row click records the selected position and opens the tapped index, and
 * each resume reports a screen view.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.ViewAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.IndexListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

/**
 * List of Indexes
 */
public class IndexList_Fragment extends DualPaneList_F {

    /**
     * Title of the index list
     */
    protected String categoryTitle;

    /**
     * The category id
     */
    protected long categoryId = -1;

    /**
     * The serial of the current event
     */
    protected long eventSerial = -1;

    /**
     * Passed to the loader query; set from the navigation's all-leaves flag and left false when
     * there is no navigation.
     */
    private boolean showHidden = false;

    /**
     * Adapter holding the trailing row item of this list
     */
    private ViewAdapter moreAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Nav nav = getNavigation();
        // With no navigation, eventSerial and categoryId stay -1 and showHidden stays false, so
        // the query runs with those defaults.
        if (nav != null) {
            
            // Set the current event serial
            eventSerial = nav.getTopFilter();
            
            // Get the category id
            try {
                String categoryIdAsString = nav.getCategory();
                // A null or empty category string leaves categoryId at -1, as does a non-numeric
                // one, which is logged below; -1 also turns off the alphabetical header in
                // loadContent.
                if(!TextUtils.isEmpty(categoryIdAsString)) {
                    categoryId = Long.parseLong(categoryIdAsString);
                }
            } catch (NumberFormatException e) {
                Log.errorWithThrowable("IndexList_Fragment", "invalid category serial", e);
            }

            showHidden = nav.isAllLeaves();
            
        }

        super.onActivityCreated(savedInstanceState);

        // Paired with the unregister call in onDestroy.
        BusProvider.register(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The trailing row is disabled each time a cursor arrives, before the base class handles
        // it; moreAdapter is still null if loadContent has not run.
        if (moreAdapter != null) {
            moreAdapter.disable();
        }
        super.onLoadFinished(loader, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 is the only id initLoader uses and the only one that builds a query; the category,
        // event and hidden values are followed by four column expressions, the two name columns
        // with case-insensitive collation.
        switch (id) {
            case 0:
                // Get a loader for all indexes associated with the event and category
                return (Index.createListLoader(
                        getActivity(), categoryId, eventSerial, showHidden, 
                        "sort_order", 
                        "name_index", 
                        "name_last COLLATE NOCASE", 
                        "name COLLATE NOCASE"));
        }
        return null;
    }

    /**
     * Adds at most one header view. With both config flags on, it adds a title view whose subtitle
     * is the parent category's name, or null when the parent reference is 0. With only category
     * headers on, it adds a plain header of categoryTitle; otherwise it adds nothing.
     * categoryTitle must be loaded first.
     */
    protected void addSectionHeader() {
        if (CONFIG.isEnableCategoryListHeaders()) {
            if (CONFIG.isEnableSubcategoryListHeaders()) {
                //Fetch parent id
                final long parentId = IndexCategory.getParentRef(categoryId);
                final String parentCategoryName ;
                if (parentId != 0) {
                    parentCategoryName = IndexCategory.getNameById(parentId);
                } else {
                    parentCategoryName = null;
                }

                final View v = ViewUtil.createTitleSubtitleView(getActivity(), categoryTitle, parentCategoryName);

                mergeAdapter.addView(v);
            } else {
                mergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.fromText(
                                getActivity(), categoryTitle).build());
            }
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }

    protected void trackScreenView() {
        // Track the screen view
        if (getNav() != null && getContext() != null) {
            // Reported only when navigation and context are both present; onResume calls this on
            // every resume.
            ScreenViewUtil.trackScreenView(new IndexListScreenView(getNav()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Handle the row click
     */
    private void onRowClick(final View view) {
        
        // The row's tag must hold the index serial as a Long; a serial of 0 or less does nothing.
        long indexSerial = (long) view.getTag();
        
        if (indexSerial > 0) {
            selectedPosition = getListView().getPositionForView(view);
            // Header views take list positions, so they are subtracted: a row at list position 3
            // under 1 header is stored as 2.
            selectedPosition -= getListView().getHeaderViewsCount();
            ReplaceInfoUtil.navigateObject(new Index(indexSerial));
        }
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Views go into the merge adapter in this order: the alphabetical header, the section
        // header, the index rows, then the trailing row; categoryId -1 skips the alphabetical
        // header.
        if ( CONFIG.isAlphabeticalListHeaderEnabled() && categoryId != -1) {
            final IndexCategory category = new IndexCategory((int) categoryId);
            final String value = category.getDataExtension(CONFIG.getAlphabeticalListHeaderDataExtKey());
            if (!TextUtils.isEmpty(value)) {
                final View view = ViewUtil.createTitledView(getActivity(), value, CONFIG.getAlphabeticalListHeaderMaxLines());
                final int padding = Util.dpToPx(10);
                view.setPadding(padding, padding, padding, padding);
                mergeAdapter.addView(view);
            }
        }

        // Must run before addSectionHeader, which reads categoryTitle.
        loadCategoryTitle();

        addSectionHeader();

        adapter = new IndexWithSubtitlesAdapter(getActivity(), this::onRowClick);

        mergeAdapter.addAdapter(adapter);

        // The single trailing row, the M5 string followed by "...", sits in its own adapter so
        // onLoadFinished can disable it.
        moreAdapter = new ViewAdapter(getContext());
        moreAdapter.addView(ViewUtil.MakeRowItem.create(getContext(), getString(R.string.M5) + "...").build());
        mergeAdapter.addAdapter(moreAdapter);

        initLoader();

    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.MASTER;
    }

    private void loadCategoryTitle() {
        categoryTitle = IndexCategory.getNameById(categoryId);

        if (categoryTitle == null || categoryTitle.length() == 0) {
            // The w0 string replaces a null or empty lookup result.
            categoryTitle = getString(R.string.w0);
        }

    }

    private void initLoader() {
        // restartLoader drops any existing loader 0 and its data and starts a new query with the
        // current field values.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

}
