package com.selbero.azimov.fragments;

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

import com.pritelor.config.CONFIG;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.PollAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.BackPressObserver;
import com.selbero.azimov.model.userData.SessionLivePolls;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.SwipeRefreshListView;

import java.util.List;

import org.json.JSONArray;

/**
 * Polls fragment
 */
public class SessionLivePolls_F extends Azimov_F implements BackPressObserver, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The poll adapter
     */
    private PollAdapter pollAdapter;

    /**
     * The list
     */
    private SwipeRefreshListView pollList;

    /**
     * The session ID
     */
    private String sessionId;

    /**
     * The ID of the anchored poll
     */
    private Integer selectedPollId;

    /**
     * Poll refresh
     */
    private void refreshPolls() {
        // The callback stops the refresh spinner. onPollsFetched posts that to the main thread
        // because it touches the list view.
        SessionLiveApi.getInstance().syncPolls(getActivity(), getSessionId(), (upated) -> {
            onPollsFetched(upated);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionId = getArguments().getString("details_session_id");

        // A saved null poll ID means no poll was anchored
        if (savedInstanceState != null && savedInstanceState.get(ARG_POLL_ID) != null) {
            // Restore only when a value was saved. The ID is stored with putSerializable so that
            // null can mean no anchored poll, and getInt alone would turn a missing value into 0.
            selectedPollId = savedInstanceState.getInt(ARG_POLL_ID);
        }
    }

    /**
     * Checks whether polls can be submitted from the list
     */
    private boolean isSubmitEnabled() {
        // With separate poll details on and no poll anchored, the list is read-only and rows open
        // a single poll instead. For example, config on plus selectedPollId 7 enables submit.
        return !CONFIG.isPollSeparateDetails() || selectedPollId != null;
    }

    /**
     * Get the session ID
     */
    private String getSessionId() {
        return sessionId;
    }

    /**
     * Submits a single poll
     *
     * @param pollId  the poll ID
     * @param answers the selected answers
     */
    private void submitPoll(int pollId, List answers) {

        // Update local data
        SessionLivePolls.updateAnswers(getSessionId(), pollId, new JSONArray(answers), false);

        // Refesh polls data
        refreshPolls();
    }


    /**
     * The poll ID parameter
     */
    private static final String ARG_POLL_ID = "ARG_POLL_ID";

    /**
     * Selects a poll to be displayed for view
     */
    private void selectPoll(View view) {
        // Row tags must hold the poll ID as an Integer. onCreateLoader then switches to the
        // single-poll loader.
        selectedPollId = (Integer) view.getTag();

        pollList.setAdapter(createPollAdapter());
        pollAdapter.setExpanded(true);
        reloadPolls();
    }

    /**
     * Stops the refresh indicator
     */
    private void stopRefreshing() {
        pollList.setRefreshing(false);
    }

    /**
     * Invoked once the polls are fetched
     */
    private void onPollsFetched(Boolean updated) {
        Util.runOnMainThread(() -> stopRefreshing());
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (pollAdapter != null)
            pollAdapter.swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no anchored poll, every poll of the session is listed. Otherwise only the anchored
        // one loads.
        if (selectedPollId == null)
            return SessionLivePolls.createSessionLoader(getContext(), getSessionId());
        else
            return SessionLivePolls.createSingleLoader(getContext(), selectedPollId);
    }

    @Override
    public boolean shouldRegisterBusOnResume() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), null);
    }

    @Override
    protected boolean shouldApplyThemeBackground() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Handle back press for anchored poll
        if (selectedPollId == null)
            return false;

        // Back is consumed only while a poll is anchored. Clearing it returns to the full session
        // list.
        selectedPollId = null;

        pollList.setAdapter(createPollAdapter());
        pollAdapter.setExpanded(false);
        reloadPolls();

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Serializable is used so a null ID can be saved and told apart from a real ID on restore.
        outState.putSerializable(ARG_POLL_ID, selectedPollId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Handle poll list
        pollList = view.findViewById(R.id.W4);

        // Setup the default empty view
        pollList.setEmptyView(createEmptyView());
        pollList.setOnRefreshListener(() -> refreshPolls());

        pollList.setAdapter(null);
        pollList.setAdapter(createPollAdapter());

        // Local polls are shown first, then a sync is started.
        reloadPolls();
        refreshPolls();
    }

    /**
     * Build and return the adapter
     */
    protected RowAdapter createPollAdapter() {
        // Submit mode is read once, when the adapter is built. Submitted answers are written
        // locally, and then polls are synced again.
        boolean submit = isSubmitEnabled();
        pollAdapter = new PollAdapter(getActivity(), submit, (pollId, answers) -> submitPoll(pollId, answers));

        if (!submit) {
            pollAdapter.setOnRowClickListener((v) -> selectPoll(v));
        }

        return pollAdapter;
    }

    /**
     * Create and returns an empty list view
     */
    protected View createEmptyView() {
        // Get strings
        String title = getString(R.string.J5);
        String details = getString(R.string.K5);

        View emptyView = View.inflate(getContext(), R.layout.S, null);

        ImageView icon = emptyView.findViewById(R.id.N0);
        icon.setImageResource(R.drawable.l1);

        // Set text
        ((TextView) emptyView.findViewById(R.id.R0)).setText(title);

        // Custom details
        TextView detailsTxt = emptyView.findViewById(R.id.P0);

        // Add details
        if (!TextUtils.isEmpty(details)) {

            detailsTxt.setText(details);
        }
        else {
            detailsTxt.setVisibility(View.GONE);
        }

        return emptyView;
    }

    /**
     * Returns the layout ID
     */
    protected int getLayoutResId() {
        return R.layout.s2;
    }

    @Subscribe
    public void onPollsUpdated(SessionLiveApi.OnPollsUpdated pollsUpdated) {
        // Updates for other sessions are ignored. The session ID must be non-null here, or equals
        // throws.
        if (getSessionId().equals(pollsUpdated.sessionId)) {
            reloadPolls();
        }
    }

    /**
     * To reload the polls loader
     */
    protected void reloadPolls() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        pollAdapter.swapCursor(cursor);
    }


}
