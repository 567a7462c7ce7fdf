/*
 * Lists the venues of one category, or every venue when no category is given, inside the dual-pane
 * master list. onActivityCreated reads the category from the navigation. loadContent then adds a
 * title header to the shared merge adapter, appends the venue adapter and restarts loader 0.
 * onLoadFinished hands the cursor to the adapter and reveals the list. Clicking a venue records
 * its position and navigates to it, and the action bar map item opens the map route.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.fragments.analytics.VenueListScreenView;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

/**
 * Simple fragment that displays the list of venues
 */
public class VenueList_Fragment extends DualPaneList_F {

    // Venues
    private VenueAdapter venueAdapter;
    /**
     * -1 stands for no category: the title becomes "all" and the loader gets -1.
     */
    private long categorySerial = -1;


    private boolean onMapMenuClick(final MenuItem menuItem) {
        this.openMap();
        return false;
    }

    /**
     * Handler for when a venue is clicked
     * @param itemView item view that is now clicked
     */
    private void onVenueClick(final View itemView)
    {
        //the listview has a header view
        long eventSerial = (Long)itemView.getTag();
        // Only rows tagged with a positive serial open a venue.
        if(eventSerial > 0) {
            this.selectedPosition = this.getListView().getPositionForView(itemView);
            // List positions count header views, and the stored position must not. For example,
            // list position 3 with 1 header gives a selectedPosition of 2.
            this.selectedPosition -= this.getListView().getHeaderViewsCount();
            this.openVenue(eventSerial);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if(this.venueAdapter != null) {
            this.venueAdapter.swapCursor(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle b)
    {
        // nav may be null
        Nav nav = this.getNavigation();
        if(nav != null) {
            String id = nav.getCategory();
            if(!TextUtils.isEmpty(id)) {
                // An empty or missing category keeps -1; a non-numeric one makes Long.parseLong
                // throw NumberFormatException.
                this.categorySerial = Long.parseLong(id);
            }
        }

        super.onActivityCreated(b);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        this.venueAdapter.swapCursor(cursor);
    	// A visible fragment reveals the list with animation; otherwise it is shown at once.
    	if(this.isVisible()){
        	this.setListShown(true);
        }else{
            this.setListShownNoAnimation(true);
        }
    	
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle argument)
    {
        // Only loader id 0 is created here; any other id gets null.
        switch(id) {
            case 0:
                return this.createVenueLoader();
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, and the map item would not
        // appear.
        this.setHasOptionsMenu(true);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.addMapMenu(menu);
    }

    protected void addMapMenu(Menu menu) {
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_map);
        Theme.applyTint(getContext(), d, R.color.actionbar_icon_tint);
        MenuItem item = menu.add(SEMANTICS.actionbarVenueMapText()).setIcon(d)
                .setOnMenuItemClickListener(this::onMapMenuClick);
        if(CONFIG.isActionbarShowVenueMapText()) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    protected SqlCursorLoader createVenueLoader()
    {
        return Venue.createLoader(this.getActivity(), this.categorySerial);
    }


    protected void updateTitle()
    {
        // set the root value
        String name;
        if(this.categorySerial == -1) {
            //super level stuff
            name = this.getString(R.string.all);
        } else {
            name = VenueCategory.getName(this.getContext(), this.categorySerial);
        }

        if(name != null) {
            if(CONFIG.isEnableSubcategoryListHeaders()) {
                String lastCategoryName = null;
                // A parent ref of 0 means no parent, so the subtitle stays null.
                long parent = VenueCategory.getTopFilterRef(this.categorySerial);
                if(parent != 0) {
                    lastCategoryName = VenueCategory.getName(this.getContext(), parent);
                }
                // With subcategory headers enabled, the category name is the title and the
                // parent's name the subtitle; otherwise a plain section header with the name is
                // used.
                this.mergeAdapter.addView(
                        ViewUtil.createTitleSubtitleView(this.getActivity(),
                                name,
                                lastCategoryName));
            } else {
                this.mergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.fromText(this.getActivity(), name)
                        .build());

            }
        }
    }

    protected void setupAdapter()
    {
        this.venueAdapter = new VenueAdapter(this, this::onVenueClick);
        this.mergeAdapter.addAdapter(this.venueAdapter);
    }

    protected void startLoader()
    {
        LoaderManager.getInstance(this).restartLoader(0,
                null, this);
    }

    protected void openMap(){
        ReplaceInfoUtil.openNav(new Nav("/map"));
    }

    protected void openVenue(long serial){
        ReplaceInfoUtil.navigateObject(new Venue(serial));
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.MASTER;
    }

    /**
     * tracks screen view
     */
    protected void trackScreenView(){
        if(getNav() != null && getContext() != null) {
            ScreenViewUtil.trackScreenView(new VenueListScreenView(getNav()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }


    @Override
    public void onSaveInstanceState(final Bundle outState){
        super.onSaveInstanceState(outState);
        // The selected row is saved under "position" for restoring.
        outState.putInt("position", this.selectedPosition);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadContent()
    {
        // Order matters: the title header is added to the merge adapter before the venue adapter,
        // so it sits above the venues. The list stays hidden until onLoadFinished shows it.
        // restartLoader with id 0 and null arguments reaches onCreateLoader and createVenueLoader.
        super.loadContent();
        this.updateTitle();
        this.setupAdapter();
        this.setListShown(false);
        this.startLoader();
    }
}
