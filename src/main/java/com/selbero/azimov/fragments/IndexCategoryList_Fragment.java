package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.fragments.analytics.IndexListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

/**
 * A custom implementation that allows the display of a custom group at the top
 * for the list of categories...
 */
public class IndexCategoryList_Fragment extends AbsCategoryList_F {

    private IndexWithSubtitlesAdapter indexAdapter;
    /**
     * null means not yet queried. Once set, the value is kept for the life of the fragment.
     */
    private Integer categoryCount = null;


    /**
     * Look up the serial of the configured category by name, cached
     */
    private int getCategoryCount() {
        // The result is used elsewhere as a category serial: as the fixed category of loader 1 and
        // as the category excluded from the top-level list.
        if (categoryCount == null) {
            categoryCount = Database.getSqliteDb()
                                    .queryInteger(
                                                    "event_type_category",
                                                    "serial",
                                                    "name=?",
                                                    new String[] { CONFIG.getSponsorsCategoryName() }, null,
                                                    null,
                                                    null, -1);
        }

        return categoryCount;
    }


    /**
     * Check if index was enabled...
     */
    private Boolean isIndexEnabled() {
        return CONFIG.isShowSponsorsUpfront();
    }


    @Override
    protected Class getDetailClass() {
        return IndexList_Fragment.class;
    }


    @Override
    public void initContent() {
        super.initContent();
        addIndexAdapter();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int idx, Bundle args) {
        // super handles the default loaders
        if (idx != 1) {
            // Every loader id other than 1 is handled by the base class.
            return super.onCreateLoader(idx, args);
        }

        // We have some logic to add in a fixed category, based upon whether index
        // is enabled or not.
        int cat = this.getCategoryCount();
        // Rows are sorted by sort_order, then by last name and name, both case-insensitive.
        return Index.createListLoader(getContext(),
                cat, -1L, false,
                "sort_order",
                "name_last COLLATE NOCASE",
                "name COLLATE NOCASE");
    }


    /**
     * Restart all the loaders
     */
    @Override
    protected void restartLoader() {
        super.restartLoader();

        // skip any handling if index not specified
        if (!isIndexEnabled()) {
            return;
        }
        // make sure we can find the category by name
        if (getCategoryCount() > 0) {
            // Loader 1 is started only when sponsors are shown up front and the value is positive.
            LoaderManager.getInstance(this)
                         .initLoader(1, null, this);
        }
    }


    /**
     * Handle the new cursor...
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               Cursor data) {
        // the fixed index list
        if (loader.getId() == 1) {
            // indexAdapter is null when addIndexAdapter skipped creating it.
            if (indexAdapter != null) {
                indexAdapter.swapCursor(data);
            }
        }

        // The base class still receives every loader, including 1.
        super.onLoadFinished(loader, data);
    }


    /**
     * Create and add the index adapter to the view
     */
    protected void addIndexAdapter() {
        // skip any handling if index not specified
        if (!isIndexEnabled()) {
            return;
        }
        // make sure we can find the category by name
        int key = getCategoryCount();
        // A value of 0 still adds the adapter, but restartLoader starts no loader for it then, so
        // it stays empty.
        if (key < 0) {
            return;
        }

        // add the fixed index list
        indexAdapter = new IndexWithSubtitlesAdapter(getActivity());
        mergeAdapter.addAdapter(indexAdapter);
        indexAdapter.setGroupKey(SEMANTICS.detailEventTypeHeaderSponsor());
    }


    protected void trackScreenView() {
        // Screen views are not tracked until both navigation and host activity are present.
        if (getNav() == null || getActivity() == null) {
            return;
        }

        ScreenViewUtil.trackScreenView(new IndexListScreenView(getNav()));
    }


    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected String getAllCategoriesText() {
        return SEMANTICS.indexCategoryAllCellText(super.getAllCategoriesText());
    }


    @Override
    protected Class getFilterClass() {
        // Filtering opens this same class.
        return getClass();
    }


    @Override
    protected SqlCursorLoader createLoader(long fixed_cat,
                                           long parent_cat,
                                           String searchTerm,
                                           boolean downloadedOnly) {
        String where = null;
        // Only at the top level, the sponsors category is left out because it is shown above the
        // list. For example, a value of 12 gives " AND cat.serial != 12".
        if (isIndexEnabled() && (parent_cat == -1L)) {
            where = " AND cat.serial != " + this.getCategoryCount();
        }

        return IndexCategory.createCategoryLoader(getActivity(), fixed_cat, parent_cat, downloadedOnly, where);
    }


    @Override
    protected Drawable getPlaceholderDrawable() {
        return ViewUtil.getPlaceholderDrawable(getContext(), ViewUtil.PLACEHOLDER_TYPE.INDEX);
    }


    @Override
    protected String getCategoryType() {
        return "event_type_category";
    }
}
