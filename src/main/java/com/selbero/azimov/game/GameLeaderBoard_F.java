package com.selbero.azimov.game;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;

import com.pritelor.database.attendee.AttendeeDbUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;

/**
 * The fragment to render all of the game's leaderboards
 */
public class GameLeaderBoard_F extends AzimovList_F {
    // the adapter for the leader board
    private GameLeaderboardAdapter leaderboardAdapter;

    // is the attendee ready
    private boolean attendeeReady = false;

    /**
     * Determines if the attendee is ready
     */
    private boolean isAttendeeReady() {
        // Both the attendee database and permission to list attendees are required. Rows only open
        // attendee details while this holds.
        return AttendeeDbUtil.getSqliteDatabase() != null && AttendeeApi.getInstance().canListAttendees();
    }

    /**
     * Registered here and unregistered in P1, so the subscribers below only get events between
     * those two calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register for the value being ready
        BusProvider.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.p0, container, false);
    }

    /**
     * This re-checks both conditions rather than trusting the event, since listing may still be
     * disallowed once the database is ready.
     */
    @Subscribe
    public void onAttendeeDBDownload(AttendeeApi.OnAttendeeDbReady event) {
        // update the status of the attendee ready
        this.attendeeReady = isAttendeeReady();
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // creates the header in the first view
        GameHeader_F header = new GameHeader_F();

        // create the transaction
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.X1, header);

        // load the fragment
        transaction.commit();

        // determine if the user is ready
        this.attendeeReady = isAttendeeReady();
    }

    /**
     * fetchLeaderboard blocks until the list arrives. The adapter calls size() on it, so it must
     * not be null.
     */
    @Override
    protected void loadContent() {
        // fetch the leaderboard (load synchronously)
        ArrayList<GameLeader> leaders = GameApi.getInstance().fetchLeaderboard();

        // create the adapter
        this.leaderboardAdapter = new GameLeaderboardAdapter(leaders);

        // assigns the adapter
        setListAdapter(leaderboardAdapter);

        // allow for single selection
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // set the click listener
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Taps before the attendee data is ready are ignored. position indexes the adapter's
            // current list, which onLeaderboardUpdated may have replaced.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // is the attendee ready
                if (attendeeReady) {
                    // grab the leader
                    GameLeader leader = leaderboardAdapter.getLeaders().get(position);

                    // display the view for the attendee
                    ReplaceInfoUtil.navigateObject(new Attendee(leader.getId()));
                }
            }
        });
    }

    /**
     * This list is fed by its own adapter, not a cursor loader, so the loader callbacks have
     * nothing to do.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // do nothing
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // do nothing
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing
    }

    @Subscribe
    public void onLeaderboardUpdated(OnLeaderboardUpdated e) {
        // Updates that arrive before loadContent has built the adapter are dropped. The next
        // loadContent fetches the leaderboard itself.
        if (leaderboardAdapter == null) {
            // there is no adapter to update the data in
        } else {
            // assigns the leaderboard
            leaderboardAdapter.setLeaders(e.getLeaders());

            // updates the UI
            leaderboardAdapter.notifyDataSetChanged();
        }
    }

}
