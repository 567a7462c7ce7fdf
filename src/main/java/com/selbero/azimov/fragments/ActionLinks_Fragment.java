/*
 * Shows a page's action links as a list built from one or more sections, each backed by its own
 * cursor loader and adapter inside one merge adapter. loadContent queries the sections for the
 * current nav, adds a header view and a section per row, then attaches the merge adapter, picks a
 * background and decides which screen-view event to track. Loader ids are positions in the
 * adapters list, so onCreateLoader, onLoadFinished and onLoaderReset all find their adapter by
 * index. useSmallLayout and showHeaders are computed from the activity and placement and feed
 * every query and loader. Portrait lock is applied in onStart and undone in onStop only if this
 * fragment applied it.
 */
package com.selbero.azimov.fragments;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.adapter.ActionLinksAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.ActionLinksScreenView;
import com.selbero.azimov.fragments.analytics.FeatureTilesScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

/**
 * Fragment that displays actionLinks for an entity
 */
public class ActionLinks_Fragment extends ListWithAdBanners_F{

    /**
     * Whether or not we use the small layout o not
     */
    private boolean useSmallLayout;
    
    /**
     * Set from Util.shouldUseLandscapeLayout in onViewCreated and onPlacementChanged, and passed
     * to every section query and loader as a filter alongside useSmallLayout.
     */
    private boolean showHeaders;

    /**
     * Are we orienting lock
     */
    private boolean orientationLocked = false;

    /**
     * Keep track of how many adapters we created.
     */
    protected ArrayList<ActionLinksAdapter> adapters = new ArrayList<ActionLinksAdapter>();

    /**
     * Returns whether or not the orientation should be locked to portrait
     */
    private Boolean isOrientationLockEnabled() {
        return CONFIG.isLockActionLinkPortrait();
    }

    /**
     * Callback for when an action link is selected
     */
    private void selectRow(View view) {
        // Single choice mode is switched on here so that the tapped row stays highlighted as the
        // checked item.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(
                getListView().getPositionForView(view),
                true
        );
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader id is the adapter's index in adapters, assigned in addSection.
        ActionLinksAdapter actionLinksAdapter = adapters.get(loader.getId());
        if (actionLinksAdapter != null) {
            // Swapping in null releases the old cursor so the adapter no longer reads from it
            // after the loader resets.
            actionLinksAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each section's cursor goes only to the adapter registered under that loader id, leaving
        // other sections of the merge adapter untouched.
        adapters.get(loader.getId()).swapCursor(data);
        super.onLoadFinished(loader, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These keys match the Bundle built in addSection; a missing key yields null and is passed
        // on to ActionLink.createLoader as is.
        String sectionRef = args.getString("sectionRef");
        String parentRef = args.getString("parentRef");
        String navigationPageRef = args.getString("navigationPageRef");

        return ActionLink.createLoader(
                getContext(),
                sectionRef,
                parentRef,
                navigationPageRef,
                useSmallLayout,
                showHeaders
        );
    }

    /**
     * Sticky across sections: once any section's loader reports data it stays true, so a later
     * empty section cannot flip the list back to its empty state.
     */
    private boolean hasData;
    @Override
    protected void updateEmptyState(boolean hasData) {
        // The OR keeps earlier results: for example, section 0 reporting true and then section 1
        // reporting false still passes true to super.
        hasData = this.hasData |= hasData;
        super.updateEmptyState(hasData);
    }

    /**
     * Registers one adapter in the merge adapter and starts its loader, whose id equals the
     * adapter's position in adapters; calls must happen in list order because the id is taken from
     * the current size.
     */
    protected void addSection(
            MergeAdapter mergeAdapter,
            String parentRef,
            String navigationPageRef,
            boolean hideCellImage,
            String sectionRef
    ) {
        ActionLinksAdapter actionLinksAdapter = new ActionLinksAdapter(
                this,
                null,
                hideCellImage,
                (view) -> selectRow(view)
        );
        mergeAdapter.addAdapter(actionLinksAdapter);

        // index of our new adapter will be size - 1
        int loaderId = adapters.size();
        // Adding at index loaderId, which is the current size, appends, so adapters.get(loaderId)
        // in the loader callbacks returns this adapter.
        adapters.add(loaderId, actionLinksAdapter);

        // init the loader
        Bundle args = new Bundle();
        args.putString("sectionRef", sectionRef);
        args.putString("parentRef", parentRef);
        args.putString("navigationPageRef", navigationPageRef);

        // restartLoader rather than initLoader, so a reload with the same id discards the previous
        // loader and queries again with the new args.
        LoaderManager.getInstance(this).restartLoader(
                loaderId, args, this
        );
    }

    /**
     * Whether or not feature tiles layout is available on the page
     */
    private boolean hasFeatureTiles = false;
    
    protected void trackScreenView() {
        // No event is sent without a nav or while detached, because the screen-view objects are
        // built from getNav().
        if (getNav() == null || getContext() == null) {
            return;
        }

        if (hasFeatureTiles) {
            ScreenViewUtil.trackScreenView(
                    new FeatureTilesScreenView(getNav())
            );
        } else {
            ScreenViewUtil.trackScreenView(
                    new ActionLinksScreenView(getNav())
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Locks only when the config asks for it and the activity is not already in portrait.
        if (isOrientationLockEnabled() && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientationLocked = true;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores to SENSOR only when the lock came from onStart, checked through
        // orientationLocked.
        if (isOrientationLockEnabled() && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientationLocked) {
            orientationLocked = false;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both flags are read by loadContent's queries and by onCreateLoader, so they must be set
        // before content loads.
        useSmallLayout = Util.isTabletNotSlave(
                getActivity(),
                getPlacement()
        );
        showHeaders = Util.shouldUseLandscapeLayout(
                getActivity(),
                getPlacement()
        );
    }

    @Override
    protected void loadContent() {
        super.loadContent();

        Nav nav = NavUtil.getNav(getArguments());
        if (nav == null) {
            return;
        }

        String parentRef = nav.getParentRef();
        // Concatenating with "" turns the value into a String, so it can be compared with "0" and
        // appended to theme keys.
        String navigationPageRef = nav.getNavigationPageRef() + "";
        boolean hideCellImage = nav.isHideCellImage();

        // find out if we have sections or not
        Cursor sectionCursor = ActionLink.querySectionsForParent(
                parentRef,
                navigationPageRef,
                useSmallLayout,
                showHeaders
        );
        // With no section rows a single section "0" is loaded; otherwise each row becomes a
        // section in cursor order.
        if (sectionCursor.getCount() > 0) {
            while (sectionCursor.moveToNext()) {
                String sectionRef = sectionCursor.getString(0);
                String sectionTitle = sectionCursor.getString(1);

                // Section "0" and sections without a title get no header view, only their adapter.
                if (!sectionRef.equals("0") && !TextUtils.isEmpty(sectionTitle)) {
                    ViewUtil.MakeSectionHeaderItem headerItem = ViewUtil.MakeSectionHeaderItem.fromText(getContext(), sectionTitle);
                    headerItem.setSubtitle("action_links_");
                    // For page "5" the title becomes "_5"; for page "0" it is empty.
                    headerItem.setTitle(navigationPageRef.equals("0") ? "" : "_" + navigationPageRef);
                    mergeAdapter.addView(headerItem.build());
                }

                addSection(
                        mergeAdapter,
                        parentRef,
                        navigationPageRef,
                        hideCellImage,
                        sectionRef
                );
            }
        } else {
            addSection(
                    mergeAdapter,
                    parentRef,
                    navigationPageRef,
                    hideCellImage,
                    "0"
            );
        }
        // The section cursor is only needed to enumerate sections; each section's rows come from
        // its own loader.
        sectionCursor.close();

        Cursor actionTypes = ActionLink.getActionTypesForPage(
                navigationPageRef,
                useSmallLayout,
                showHeaders
        );
        if (actionTypes.getCount() > 0) {
            while(actionTypes.moveToNext()) {
                String contentType = actionTypes.getString(0);
                // Case-insensitive check: "Row" or "ROW" also marks the page as having feature
                // tiles.
                if(contentType.toLowerCase().equals("row")) {
                    hasFeatureTiles = true;
                }
            }
        }
        actionTypes.close();

        getListView().setAdapter(mergeAdapter);
        getListView().setDivider(null);

        // configure our drawable
        String themeKey = "action_links_background";
        // For page "7" the key becomes "action_links_background_7"; page "0" keeps the base key.
        if (!navigationPageRef.equals("0")) {
            themeKey += "_" + navigationPageRef;
        }

        Theme.DrawableBuilder actionLinksDrawableBuilder = Theme.DrawableBuilder.create(getContext());
        actionLinksDrawableBuilder.addKey(themeKey);

        Drawable actionLinksDrawable = actionLinksDrawableBuilder.build();
        // A null drawable means no themed background exists for this key.
        boolean hasCustomBg = actionLinksDrawable != null;
        if (hasCustomBg) {
            Reflect.setListBackground(getListView(), actionLinksDrawable);
        }

        // Default list styling is requested only when no custom background was set, so styling
        // does not hide the themed drawable.
        ViewUtil.styleListView(
                getActivity(),
                getListView(),
                !hasCustomBg
        );
        updateListVisibility(true);
    }

    @Override
    protected void setupListView() {
        // Intentionally blank
    }

    @Override
    public void onPlacementChanged(FragmentPlacement placement) {
        // Recomputes the layout flags for the new placement so the next load queries with matching
        // filters.
        useSmallLayout = Util.isTabletNotSlave(
                getActivity(),
                getPlacement()
        );
        showHeaders = Util.shouldUseLandscapeLayout(
                getActivity(),
                getPlacement()
        );

        // Reloads only when getView() is non-null.
        if (getView() != null) {
            loadContent();
        }
    }

    public interface OnRowSelectedListener {

        void onRowSelected(View view);
    }
}
