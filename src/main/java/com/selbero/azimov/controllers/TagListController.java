/*
 * Shows the attendees linked to one tag by chaining two loaders. loadTags starts the loader with
 * id 1232, which reads the tag's linked serials. When that loader finishes, onTagLinksLoaded joins
 * the serials into one comma-separated string and restarts loader 122 with it, and the attendee
 * cursor from 122 is swapped into the adapter. The context, nav and adapter all come from the
 * hosting fragment at construction, and populateHeader places a non-clickable view of the tag
 * above the list.
 */
package com.selbero.azimov.controllers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagFragmentController;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.TagLinks;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.TagView;

public class TagListController implements TagFragmentController, LoaderManager.LoaderCallbacks<Cursor> {

    private final Context context;
    private final LoaderManager loaderManager;
    private final Nav nav;
    private final AttendeeAdapter adapter;
    private Tag tag;

    private TagLinks tagLinks = new TagLinks();

    public TagListController(LoaderManager loaderManager, Tag tag, AzimovFragment fragment) {
        this.context = fragment.getContext();
        this.nav = fragment.getNav();
        this.adapter = new AttendeeAdapter(fragment.getActivity());
        this.tag = tag;
        this.loaderManager = loaderManager;
    }

    /**
     * Detaches the attendee cursor from the adapter when loader 122 resets, so the adapter does
     * not keep a cursor the loader is releasing. The serials cursor needs no handling because
     * onTagLinksLoaded reads it in full as soon as it is delivered.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 122:
                if (adapter != null) {
                    adapter.swapCursor(null);
                }
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, Bundle args) {
        // Loader 122 needs args holding extra_serials; it is only started from onTagLinksLoaded,
        // which always supplies them. Any other id gets an empty loader rather than null.
        switch (id) {
            case 122:
                return Attendee.queryBySerials(context, args.getString("extra_serials"));
            case 1232:
                return tagLinks.createSerialsLoader(tag);
        }

        return SqlCursorLoader.createEmpty(context);
    }

    @Override
    public void loadTags() {
        loaderManager.restartLoader(1232, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int id = loader.getId();


        switch (id) {
            case 122:
                if (adapter != null) {
                    adapter.swapCursor(cursor);
                }
                break;
            case 1232:
                onTagLinksLoaded(cursor);
                break;
        }
    }

    /**
     * Rewinds before iterating because a loader can deliver the same cursor again, with its
     * position already past the end. Example: rows a1 and b2 give "a1,b2", and no rows give an
     * empty string. restartLoader, unlike initLoader, makes the attendee query run again with the
     * new serials.
     */
    protected void onTagLinksLoaded(final Cursor cursor) {

        StringBuilder builder = new StringBuilder();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (builder.length() != 0) {
                builder.append(",");
            }

            builder.append(cursor.getString(0));
        }

        Bundle extras = new Bundle();
        extras.putString("extra_serials", builder.toString());
        loaderManager.restartLoader(122, extras, this);
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }


    @Override
    public void populateHeader(ViewGroup list) {

        int padding = Util.dpToPx(10);
        list.setPadding(padding, padding, padding, padding);

        // With attachToRoot true, inflate returns the list itself, so r3 is looked up inside the
        // layout that was just attached.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.f1, list, true);
        viewGroup = viewGroup.findViewById(R.id.r3);
        LinearLayout wrapper = new TagView(tag, nav, null);
        wrapper.setOnClickListener(null);
        wrapper.setClickable(false);
        viewGroup.addView(wrapper);
    }


    @Override
    public View getFooter() {
        return null;
    }

    @Override
    public void configureBottomBar(BottomBarView view) {

    }
}
