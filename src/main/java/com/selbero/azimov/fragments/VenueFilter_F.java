package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryFilterAdapter;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.Locale;
import java.util.Set;

/**
 * Filter screen for the venue categories, with an optional favorites filter.
 */
public class VenueFilter_F extends AzimovList_F  {

    /**
     * Bundle key under which restartLoader passes the category serial and onCreateLoader reads it
     * back.
     */
    private static final String HEIGHT_LOADER_ID = "venueCategorySerial";

    // location preferences
    private static final String MAP_MY_FAVORITES = "pref_map_filter_my_favorites_on";
    /**
     * Mirrors the stored favorites flag; it is re-read from prefs each time the favorites row is
     * built.
     */
    private boolean favoritesOn = false;

    /**
     * 0 and -1 both mean the root level; any other value is a category with a parent row and an
     * "all" row.
     */
    private long venueCategorySerial = 0;

    private CategoryFilterAdapter categoryAdapter;

    /**
     * All selected IDs. This will be loaded on the first request and updated / saved
     * in other places
     */
    private Set<Long> selectedIds;

    /**
     * @return Whether the user has turned "Favorites" ON
     */
    public static boolean isFavoritesFilterOn() {
        Prefs prefs = Prefs.getDefault();
        return prefs.getBoolean2(MAP_MY_FAVORITES, false);
    }

    private void onFavoritesToggled(View view) {
        // toggle on off - update ui and save to prefs
        // true if we are now turning favorites on
        favoritesOn = !favoritesOn;
        // The field flips first and the pref is written from it, so the field, the stored flag and
        // the row stay in step.
        setFavoritesPref(favoritesOn);
        view.setSelected(favoritesOn);
        view.setContentDescription(getString(favoritesOn ? R.string.filter_selected : R.string.filter_not_selected));

        this.postFilterUpdate();
    }

    private void onParentClick(View view) {
        // Moves one level up, to the category getTopFilterRef reports.
        long parent = VenueCategory.getTopFilterRef(this.venueCategorySerial);
        this.bindCategory(parent);
    }

    /**
     * Handler for when the row itself is pressed
     */
    private void onCategoryToggled(Set<Long> leafCategories, View rowView) {
        // get the checkbox that is actual toggled
        View view = rowView.findViewById(R.id.selected_check);
        // The "all" row toggles every leaf of the current category at once: checking adds them
        // all, unchecking removes them all, including leaves picked one by one before.
        boolean newState = !view.isSelected();
        view.setSelected(newState);
        view.setContentDescription(getString(newState ? R.string.filter_selected : R.string.filter_not_selected));

        // toggle being a map category
        Set<Long> ids = this.getSelectedIds();

        if (newState) {
            ids.addAll(leafCategories);
        } else {
            ids.removeAll(leafCategories);
        }

        // restart loader for this category only and save the
        // preferences
        this.restartLoader(this.venueCategorySerial);
        VenueCategory.saveSelectedIds(this.getContext(), ids);
        this.postFilterUpdate();
    }

    /**
     * Handler that is called when the user clicks a category
     * @param rowView row view for the category clicked
     */
    private void onChildRowClicked(View parentCheckbox, Set<Long> leafCategories, View rowView) {
        // either selecting a specific category
        // or going deeper
        Object tagId = rowView.getTag();
        // Rows whose tag is not a Long serial are ignored.
        if (!(tagId instanceof Long)) {
            return;
        }

        long serial = (Long) tagId;
        View selectedCheck = rowView.findViewById(R.id.selected_check);
        // A visible check toggles this serial in place; a hidden check opens that category as the
        // new level instead.
        if (selectedCheck.getVisibility() == View.VISIBLE) {
            // toggled the selected state
            boolean newState = !selectedCheck.isSelected();
            selectedCheck.setSelected(newState);
            selectedCheck.setContentDescription(getString(newState ? R.string.filter_selected : R.string.filter_not_selected));

            Set<Long> ids = this.getSelectedIds();
            if (newState) {
                ids.add(serial);
            } else {
                ids.remove(serial);
            }

            // update check based on ALL and not just this one
            this.updateRowCheck(parentCheckbox, leafCategories);


            // save prefs and update filter visibility
            VenueCategory.saveSelectedIds(this.getContext(), ids);
            this.postFilterUpdate();
        } else {
            // go one level deeper
            this.bindCategory(serial);
        }

    }

    /**
     * @param view the clicked clear view
     */
    private void onClearClicked(View view) {
        this.clearFilters();
    }

    /**
     * Post filter update to the bus and update the visibility
     */
    private void postFilterUpdate() {
        // The event carries no data, so listeners read the new filter state from the prefs or
        // saved ids.
        BusProvider.post(new VenueFilterSubscriber.VenueFilterUpdated());
        updateFilterVisibility();
    }

    /**
     * Restart and load the category loader
     * @param venueCategorySerial the category to load data for
     */
    private void restartLoader(final long venueCategorySerial) {
        final Bundle bundle = new Bundle();
        // Always loader id 0; onCreateLoader rejects any other id.
        bundle.putLong(HEIGHT_LOADER_ID, venueCategorySerial);
        // re-query the cursor
        LoaderManager.getInstance(this).restartLoader(0, bundle, VenueFilter_F.this);
    }

    /**
     * @param on whether the favorites filter is on
     */
    private static void setFavoritesPref(boolean on) {
        // set favorites of prefs
        Prefs prefs = Prefs.getDefault();
        prefs.putBoolean2(MAP_MY_FAVORITES, on);
    }

    /**
     * Remove all filters
     */
    private void clearFilters() {
        // clear IDs and favorites and load the root category
        Set<Long> ids = this.getSelectedIds();
        // The cached set is cleared in place, so the field and the saved ids both end empty.
        ids.clear();
        VenueCategory.saveSelectedIds(this.getContext(), ids);

        // clear favorites
        this.favoritesOn = false;
        setFavoritesPref(false);

        // this will also invalidate filter visibility
        this.bindCategory(-1);
        this.postFilterUpdate();
    }

    private Set<Long> getSelectedIds() {
        // Loaded once; later changes mutate this set and must be saved through saveSelectedIds.
        if (this.selectedIds == null) {
            this.selectedIds = VenueCategory.loadSelectedIds(this.getContext());
        }

        return this.selectedIds;
    }

    /**
     * Update the current state of the row
     * @param rowView the row whose checkbox is updated
     */
    private void updateRowCheck(final View rowView, final Set<Long> leafCategories) {
        if (rowView == null) {
            return;
        }

        // Checked only when every leaf is selected; an empty leaf set counts as checked because
        // containsAll of an empty set is true.
        boolean newState = this.getSelectedIds().containsAll(leafCategories);
        final View selectedCheck = rowView.findViewById(R.id.selected_check);
        selectedCheck.setSelected(newState);
        selectedCheck.setContentDescription(getString(newState ? R.string.filter_selected : R.string.filter_not_selected));
    }

    /**
     * Add the pre-defined favorites filter
     * @param merger adapter to add to
     */
    private void addFavoritesRow(MergeAdapter merger, final ViewGroup parent) {
        final View favoriteRow = this.requireActivity().getLayoutInflater().inflate(R.layout.filter_row, parent, false);
        final TextView title = favoriteRow.findViewById(R.id.title_text);

        title.setText(R.string.my_favorites);

        // set favorite selected state
        final ImageView selectedCheck = favoriteRow.findViewById(R.id.selected_check);
        // Re-reading the pref keeps the field equal to the stored flag whenever the root is
        // rebuilt.
        this.favoritesOn = isFavoritesFilterOn();
        selectedCheck.setSelected(favoritesOn);
        selectedCheck.setContentDescription(getString(favoritesOn ? R.string.filter_selected : R.string.filter_not_selected));

        // handle click
        selectedCheck.setOnClickListener(this::onFavoritesToggled);

        // add to header
        merger.addView(favoriteRow);
    }

    /**
     * Bind the category with the given serial to this view
     * @param serial venue category serial to bind
     */
    private void bindCategory(long serial) {
        // The serial is stored before the view check, so it changes even when this returns early.
        this.venueCategorySerial = serial;

        // display based on the current pref status
        MergeAdapter merger = new MergeAdapter();

        // check the state of the parent category
        final View rootView = this.getView();
        if (!(rootView instanceof ViewGroup)) {
            return;
        }

        final View parentView = rootView.findViewById(R.id.parent_category);
        final View clearText = this.getView().findViewById(R.id.selected_count);
        // Hidden here; updateFilterVisibility at the end shows it again when a count applies.
        clearText.setVisibility(View.GONE);

        final LayoutInflater i = LayoutInflater.from(this.getActivity());
        final View row = i.inflate(R.layout.filter_row, (ViewGroup) rootView, false);
        // Computed once and shared by the "all" row and every child click handler of this level.
        final Set<Long> leafCategories = new VenueCategory(this.venueCategorySerial).getLeafCategories(this.getContext());
        if (this.venueCategorySerial == 0 || this.venueCategorySerial == -1) {
            // do not show the Venue Category for the root queries
            parentView.setVisibility(View.GONE);
            parentView.setOnClickListener(null);
            parentView.setClickable(false);

            // this should be a root of a venue category
            if(CONFIG.isMapFilterFavorites()) {
                // The favorites section appears only at the root and only when the config enables
                // it.
                merger.addView(ViewUtil.MakeSectionHeaderItem.fromText(this.getActivity(), SEMANTICS.filterScreenFilter()).build());
                addFavoritesRow(merger, (ViewGroup) rootView);
            }

            // add filters
            merger.addView(ViewUtil.MakeSectionHeaderItem.fromText(this.getActivity(), SEMANTICS.filterScreenCategories()).build());
        } else {
            // this category is cool, so set us up!
            parentView.setVisibility(View.VISIBLE);
            parentView.setOnClickListener(this::onParentClick);

            // add the category name header
            final String categoryName = VenueCategory.getName(this.getActivity(), this.venueCategorySerial);
            final View headerView = ViewUtil.MakeSectionHeaderItem.fromText(this.getActivity(), categoryName).build();
            merger.addView(headerView);

            // the "all" row does not use the accessory view
            row.findViewById(R.id.row_accessory).setVisibility(View.GONE);

            final View checkBox = row.findViewById(R.id.selected_check);
            ((ImageView) checkBox).setImageDrawable(Theme.getDrawableById(getContext(),
                    R.drawable.ic_check_all));

            final TextView name = row.findViewById(R.id.title_text);
            name.setText(R.string.all);

            // hide other views
            row.findViewById(R.id.row_detail).setVisibility(View.GONE);
            row.findViewById(R.id.row_secondary).setVisibility(View.GONE);

            // add to the merger
            merger.addView(row);

            // set the check
            this.updateRowCheck(row, leafCategories);

            // set click
            row.setOnClickListener(r -> onCategoryToggled(leafCategories, r));
        }

        // Add the venue category adapter and set as new adapter
        this.categoryAdapter = new CategoryFilterAdapter(this.getActivity(), "venue",
                (v) -> onChildRowClicked(row, leafCategories, v),
                this.getSelectedIds());

        // Header rows are added before the adapter so they stay above the category rows.
        merger.addAdapter(this.categoryAdapter);

        this.setListAdapter(merger);

        // restart this loader and add the optional row
        this.restartLoader(venueCategorySerial);

        this.updateFilterVisibility();
    }

    /**
     * Update the clear button and the selected count of the current category
     */
    private void updateFilterVisibility() {
        final View rootView = this.getView();
        if (rootView == null) {
            return;
        }

        final View clearLayout = rootView.findViewById(R.id.clear_layout);
        final TextView countText = this.getView().findViewById(R.id.selected_count);
        // Inside a category the count covers only its leaves: 5 leaves with 2 selected show 2, and
        // 0 hides the text.
        if (this.venueCategorySerial != 0 && this.venueCategorySerial != -1) {
            // hide the clear button box and show the category updates
            clearLayout.setVisibility(View.GONE);
            clearLayout.setOnClickListener(null);
            clearLayout.setClickable(false);

            // count the number we have selected
            final Set<Long> leafs = new VenueCategory(this.venueCategorySerial).getLeafCategories(this.getContext());
            final Set<Long> selected = Util.intersection(leafs, this.getSelectedIds());
            final int count = selected.size();
            if (count > 0) {
                countText.setVisibility(View.VISIBLE);
                countText.setText(getString(R.string.selected_count_format, count));
            } else {
                countText.setVisibility(View.GONE);
            }
        } else {
            // make sure hidden
            countText.setVisibility(View.GONE);

            // show the clear button box...
            if (this.getSelectedIds().size() > 0 || isFavoritesFilterOn()) {
                // At the root the clear button shows when any category is selected or favorites is
                // on.
                clearLayout.setVisibility(View.VISIBLE);
                clearLayout.setOnClickListener(this::onClearClicked);
            } else {
                clearLayout.setVisibility(View.GONE);
                clearLayout.setOnClickListener(null);
                clearLayout.setClickable(false);
            }
        }
    }



    @Override
    protected void loadContent() {
        // start loading from the root category
        this.bindCategory(-1);
    }

    /**
     * @return whether the venue category filter should be shown
     */
    public static Boolean isFilterVisible(final Context context) {
        // Hidden when category filters are disabled in config or there are no venue categories.
        return CONFIG.isMapFilterCategories() && !VenueCategory.isEmpty(context);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only loader 0 belongs to this screen; other ids are left alone.
        if (loader.getId() != 0) {
            return;
        }

        if (this.categoryAdapter != null) {
            this.categoryAdapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != 0) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "VenueFilter_F does not support loader with ID => %d", id));
        }

        long category = args.getLong(HEIGHT_LOADER_ID);
        // Selected ids are joined with commas, so ids 3 and 7 give "3,7" in the set's iteration
        // order.
        final String cleanCategories = TextUtils.join(",", this.getSelectedIds());

        // create our loader
        return VenueCategory.createCursorLoader(this.getActivity(), category, cleanCategories, false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // inflate the filter layout and hide its progress bar
        final View rootView = inflater.inflate(R.layout.fragment_filter, container, false);
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() != 0) {
            return;
        }

        // bindCategory sets the adapter before it starts loader 0, so it is present when this
        // loader finishes.
        this.categoryAdapter.swapCursor(data);
    }

    /**
     * Subscribers of the venue filter
     */
    public interface VenueFilterSubscriber {

        /**
         * Event posted when the venue filters have changed
         */
        class VenueFilterUpdated {

        }
    }
}
