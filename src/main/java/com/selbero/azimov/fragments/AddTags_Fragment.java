/*
 * Lets the user pick tags for an event: selected tags appear as removable chips above a searchable
 * list of all tags. A TagsController built from the nav serial holds the selection; list taps
 * select a tag, chip taps unselect it, and onTagsChanged rebuilds the chips while the fragment is
 * registered as observer between onResume and onPause. Each search keystroke restarts a single
 * cursor loader whose results feed the list adapter. The sync menu item saves tags on a background
 * thread and then returns to the main thread to update the item's text and close the screen.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.TagCursorAdapter;
import com.selbero.azimov.controllers.TagsControllerImpl;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagObserver;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.MaxHeightScrollView;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

public class AddTags_Fragment extends AzimovFragmentImpl implements TagObserver, LoaderManager.LoaderCallbacks<Cursor> {

    private ViewGroup tagContainer;

    private ListView tagListView;
    private EditText searchEditText;
    private volatile boolean isSyncing;

    private CursorAdapter tagCursorAdapter;
    private TagsController tagsController;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Nav nav = getNav();
        // Without a nav or serial the controller is built for event "-1".
        String eventRef = nav != null ? nav.getSerial() : null;
        if (TextUtils.isEmpty(eventRef)) {
            eventRef = "-1";
        }
        tagsController = new TagsControllerImpl(eventRef);

        // Order matters: findViews sets tagContainer, which setupTagContainer and addTagViews use,
        // and setupSearch starts a loader that needs tagsController.
        findViews();
        setupTagContainer();
        addTagViews();
        setupSearch();
    }

    private void toggleDualScreen(View v) {
        Util.hideKeyboardForFragment(this);
        DualScreenUtils.handleBackPress(getActivity());
    }

    private void onSyncClicked(View v) {
        TextView t = (TextView) v;
        // The label changes before the isSyncing check, so a repeated tap while syncing still sets
        // it.
        t.setText(getString(R.string.r8).toUpperCase());

        Util.hideKeyboardForFragment(this);

        // Guards against starting a second save while one is running; the flag is set on the main
        // thread before the work is queued.
        if (isSyncing) {
            return;
        }

        final Nav nav = getNav();
        if (nav == null) {
            return;
        }

        isSyncing = true;

        // sync
        ThreadManager.getInstance().execute(
                () -> syncTags(v)
        );
    }

    private void restartSearch(String query) {
        Bundle args = new Bundle();
        args.putString("args_search", query);
        // Every query reuses one loader id, so restartLoader drops the previous query's loader and
        // only the latest text's results reach onLoadFinished.
        LoaderManager.getInstance(this).restartLoader(
                123542,
                args,
                this
        );
    }

    private TagView createTagView(final Tag tag) {
        TagView tagView = new TagView(tag, getNav(), tagContainer);
        tagView.addIcon();
        tagView.setOnClickListener(
                v -> onTagClicked(tag, v)
        );
        return tagView;
    }

    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every text change, including deletions, so clearing the field reloads
                // with an empty filter.
                restartSearch(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setHint(SEMANTICS.tagSelectionSearchPlaceholderText());

        // Starts with no cursor; onLoadFinished swaps in the first result from the restartSearch
        // call below.
        tagCursorAdapter = new TagCursorAdapter(getContext(), null);

        // restart loader
        restartSearch("");

        tagListView.setAdapter(tagCursorAdapter);
        tagListView.setOnItemClickListener(
                (parent, view, position, id) -> onTagItemSelected(parent, view, position, id)
        );
    }

    private void findViews() {
        View v = getView();
        if (v != null) {
            tagContainer = v.findViewById(R.id.t3);
            // These fields stay null if the view does not exist yet, and later setup methods
            // assume they were found.
            tagListView = v.findViewById(R.id.B3);
            searchEditText = v.findViewById(R.id.C7);
        }
    }

    private void setupTagContainer() {
        View superContainer = getView();
        if (superContainer == null) {
            return;
        }

        MaxHeightScrollView scrollView = superContainer.findViewById(R.id.p3);
        // The scroll view caps how tall the chip area grows before it scrolls.
        scrollView.setMaxHeight(80);

        /**
         * On layout changed
         */
        tagContainer.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> scrollView.fullScroll(View.FOCUS_DOWN)
        );
    }

    private void addTagViews() {
        // Chips follow the order of getSelectedTags and are appended to whatever the container
        // already holds, so callers clear it first when rebuilding.
        for (Tag tag : tagsController.getSelectedTags()) {
            TagView tagView = createTagView(tag);
            tagContainer.addView(tagView);
        }
    }

    private void onTagClicked(Tag tag, View v) {
        // The chip itself is not removed here; onTagsChanged rebuilds the container after the
        // controller reports the change.
        tagsController.unselectTag(tag);
    }

    private void onTagItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // figure out tag item we clicked
        Tag tag = (Tag) parent.getItemAtPosition(position);
        tag.setSelected(true);
        tagsController.selectTag(tag);
    }

    private void onSyncDone(View v) {
        TextView t = (TextView) v;
        t.setText(R.string.q8);
        // Closing the screen also uses handleBackPress, the same path as the other menu item.
        DualScreenUtils.handleBackPress(getActivity());
    }

    private void syncTags(View v) {
        // sync now
        tagsController.saveTags();

        Util.runOnMainThread(
                () -> onSyncDone(v)
        );
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (tagCursorAdapter != null) {
            tagCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        tagCursorAdapter.swapCursor(cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Defaults to an empty filter when the key is missing.
        String filter = args.getString("args_search", "");
        return tagsController.createSearchLoader(filter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // First item closes via toggleDualScreen; second starts the save through onSyncClicked.
        ViewUtil.addTextMenuItem(
                menu,
                getString(R.string.T1).toUpperCase(),
                view -> toggleDualScreen(view)
        );
        ViewUtil.addTextMenuItem(
                menu,
                getString(R.string.q8).toUpperCase(),
                view -> onSyncClicked(view)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a0, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the addObserver call in onResume. The null checks cover calls made before onActivityCreated
        // creates the controller.
        if (tagsController != null) {
            tagsController.removeObserver(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tagsController != null) {
            tagsController.addObserver(this);
        }
    }

    @Override
    public void onStop() {
        // hide keyboard;
        Util.hideKeyboardForFragment(this);
        super.onStop();
    }

    //--------------- TAGS OBSERVER --------//

    @Override
    public void onTagsChanged(Collection<Tag> tags) {
        // Rebuilds every chip from the controller's selection instead of applying the changed tags
        // collection.
        tagContainer.removeAllViews();
        addTagViews();
    }
}
