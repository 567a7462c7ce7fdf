package com.selbero.azimov.game;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtil;

/**
 * Creates the UI to render the attendees, their picture and name in a grid view
 */
public class GameMyNetwork_F extends Azimov_F implements LoaderManager.LoaderCallbacks<Cursor> {

    // the adapter
    private GameMyNetworkAttendeeAdapter gridAdapter;

    // the tab to be rendered
    private GameTabMyNetwork tab;

    // Fragment parameters
    private final static String ARG_TAB = "ARG_GAME_TAB_MY_NETWORK";

    /**
     * Creates the instance of this fragment
     */
    public static GameMyNetwork_F newInstance(GameTabMyNetwork tab) {
        GameMyNetwork_F fragment = new GameMyNetwork_F();

        // create the bundle of arguments
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_TAB, tab);

        // assign the bundle
        fragment.setArguments(bundle);

        // return the fragment
        return fragment;
    }

    /**
     * The adapter only exists once h2 has run, so a reset before then has nothing to clear.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (gridAdapter != null) {
            // updates the cursor adapter
            gridAdapter.swapCursor(null);
        }
    }

    /**
     * The tab's attendee serials are joined into one comma list; for example "A1" and "B2" give
     * "A1,B2".
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // queries the attendees via their serials
        return Attendee.queryBySerials(getContext(), TextUtils.join(",", tab.getAttendees()));
    }

    /**
     * The tab is read back from the argument bundle under ARG_TAB. The loader and the update
     * handler dereference it, so build this fragment only through newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // assign the tab by parsing the bundle
        tab = (GameTabMyNetwork) getArguments().getParcelable(ARG_TAB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.r0, container, false);
    }

    @Override
    public boolean shouldRegisterBus() {
        return true;
    }

    /**
     * The adapter and empty view are set before loading starts, because E uses gridAdapter without
     * a null check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // gets the grid view
        GridView grid = view.findViewById(R.id.q2);

        // creates the grid adapter for the attendees
        this.gridAdapter = new GameMyNetworkAttendeeAdapter(this);

        // assigns the adapter
        grid.setAdapter(gridAdapter);

        // gets the empty view
        View emptyGrid = view.findViewById(R.id.t2);

        // bind the header
        bindHeader(emptyGrid);

        // uses the empty view
        grid.setEmptyView(emptyGrid);

        // load the attendees into the grid view
        loadAttendees();
    }

    /**
     * Binds the header
     *
     * @param view the view to be bound
     */
    private void bindHeader(View view) {
        // The empty view explains an empty grid. With listing allowed it shows the networking icon
        // and subtitle; otherwise it shows the attendee placeholder and hides the subtitle.
        boolean canListAttendees = AttendeeApi.getInstance().canListAttendees();

        // gets the views for rendering
        ImageView icon = view.findViewById(R.id.N0);
        TextView title = view.findViewById(R.id.R0);
        TextView subtitle = view.findViewById(R.id.P0);

        // holder vars
        final Drawable tIcon;
        final int titleRes;

        if (canListAttendees) {
            final Theme.DrawableBuilder networking = Theme.DrawableBuilder.create(getActivity());
            networking.setResource(R.drawable.W);
            tIcon = networking.build();

            // show a different title
            titleRes = R.string.p;

            // shows the subtitle
            subtitle.setText(R.string.o);
        } else {
            // placeholder face for the image
            tIcon = ViewUtil.getPlaceholderDrawable(getActivity(), ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);

            // use a different empty view text
            titleRes = R.string.S6;

            // hide the subtitle
            subtitle.setVisibility(View.GONE);
        }

        // then just set the image / text
        icon.setImageDrawable(tIcon);
        title.setText(titleRes);

    }

    /**
     * Loads the attendees
     */
    private void loadAttendees() {
        // Every load, including reloads after tab updates, uses loader id 0.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Updates for other tab keys are ignored. The cast requires that a tab sharing this key is a
     * GameTabMyNetwork.
     */
    @Subscribe
    public void onGameTabUpdated(OnGameTabUpdated e) {
        // is the view destroyed
        if (getView() == null) {
            // return here
            return;
        }

        // is this for the same key as this tab
        if (tab.getKey().equals(e.getTab().getKey())) {
            // updates the tab
            tab = (GameTabMyNetwork) e.getTab();

            // refresh the tabs
            loadAttendees();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Empty or missing results get no spacer row, so the grid's empty view shows instead of
        // one invisible row.
        if (data == null || data.getCount() <= 0) {
            gridAdapter.swapCursor(data);
        } else {
            // creates a matrix cursor for the last row (to enable scrolling past the bottom of the view)
            MatrixCursor header = new MatrixCursor(new String[]{"_id", "first_name", "last_name", "picture_url", "subtitle"});
            // The spacer's values are never bound, since the adapter hides the last row. For
            // example, 5 attendees become 6 rows and the sixth is invisible.
            header.addRow(new Object[]{-1, "", "", "", ""});

            // merge the two cursors
            MergeCursor mergeCursor = new MergeCursor(new Cursor[]{data, header});

            // updates the cursor to render
            gridAdapter.swapCursor(mergeCursor);
        }
    }
}
