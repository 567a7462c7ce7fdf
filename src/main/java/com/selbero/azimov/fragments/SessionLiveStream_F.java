package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.ThreadMessageAdapter;
import com.selbero.azimov.interfaces.BackPressObserver;
import com.selbero.azimov.message.SessionLiveMessage;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.SessionLiveStreamMessages;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SessionLiveUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.QuickReturnListViewOnScrollListener;
import com.selbero.azimov.view.SwipeRefreshListView;

import io.reactivex.disposables.Disposable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A session live contains a stream of messages, sections (which are just styled messages),
 * and message threads. This view displays the messages (trimmed for threads), sections, and allows
 * for a new message to be sent.
 */
public class SessionLiveStream_F extends Azimov_F implements LoaderManager.LoaderCallbacks<Cursor>, BackPressObserver {

    /**
     * Contains the session we are viewing the stream for
     */
    private DataObject session;

    /**
     * Contains the adapter that is responsible for rendering the messages in this stream
     */
    private ThreadMessageAdapter messageAdapter;

    /**
     * The periodic refresh task, null while polling is stopped
     */
    private Disposable pollDisposable = null;
    private boolean contentShown;
    private View loadingView;
    private View contentView;

    /**
     * List of messages
     */
    public SwipeRefreshListView streamList;

    /**
     * If set, the selected message for reply. Null if compose a new message.
     */
    private SessionLiveMessage selectedMessage;

    /**
     * View to show when no messages exist in this session
     */
    private View emptyView;

    /**
     * The main session ID
     */
    private String sessionId;

    /**
     * If set, as soon as the messages are refreshed from the adapter set the selection to the end
     */
    private boolean scrollToEndPending = false;

    /**
     * The bar view
     */
    private BottomBarView bottomBar;

    /**
     * The view to show for composing messages
     */
    private View composeContainer;

    @Override
    protected boolean shouldApplyThemeBackground() {
        return true;
    }

    /**
     * When a thread is open, this closes it, restores the bottom bar, hides the inline compose box
     * and reloads the full stream. It returns true when the press was handled here, and false when
     * no thread is open.
     */
    @Override
    public boolean onBackPressed() {
        if (selectedMessage != null) {
            selectedMessage = null;
            messageAdapter.setPinnedMessage(null);
            streamList.getListView().setSelectionAfterHeaderView();
            bottomBar.setVisibility(View.VISIBLE);
            composeContainer.setVisibility(View.GONE);
            restartLoader();
            return true;
        } else {
            return false;
        }
    }

    public interface ReplyCallback {
        /**
         * Called when you want to reply to a message
         *
         * @param pos the position of the item to reply to in the view
         */
        void onReply(int pos);
    }

    /**
     * The loader is chosen from selectedMessage when it is created: the full stream when it is
     * null, or the thread of the selected message otherwise. Any change to selectedMessage must be
     * followed by restartLoader, as in onBackPressed and selectMessage.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if (selectedMessage == null) {
            return SessionLiveStreamMessages.createMessagesLoader(getContext(), getSessionId());
        } else {
            return SessionLiveStreamMessages.createThreadLoader(getContext(), getSessionId(), selectedMessage.getUuid());
        }
    }

    /**
     * The adapter exists only when the view had a stream list, so it may be null here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (messageAdapter != null) {
            messageAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        messageAdapter.swapCursor(data);
        streamList.setRefreshing(false);
        setContentShown(true);

        // This is a one-shot flag set by sendText. It moves the list to the last row after the
        // reload that follows a send.
        if (scrollToEndPending) {
            streamList.setSelection(streamList.getCount() - 1);
            scrollToEndPending = false;
        }

        // Quick return is attached only for the full stream, since selectMessage removes the
        // scroll listener while a thread is shown.
        if (selectedMessage == null) {
            attachQuickReturn();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isLiveEnabled()) {
            View disabledView  = inflater.inflate(R.layout.azimov_empty_view, container, false);
            ((ImageView) disabledView.findViewById(R.id.empty_view_icon))
                    .setImageResource(R.drawable.empty_icon);
            ((TextView) disabledView.findViewById(R.id.empty_view_text1))
                    .setText(SEMANTICS.sessionLiveStreamPermission());
            disabledView.findViewById(R.id.empty_view_text2).setVisibility(View.GONE);
            return disabledView;
        }

        long startDelay = getStartDelay();
        if (!hasStarted(startDelay)) {
            View timerView  = inflater.inflate(R.layout.azimov_empty_view, container, false);
            ((ImageView) timerView.findViewById(R.id.empty_view_icon))
                    .setImageResource(R.drawable.empty_icon);
            ((TextView) timerView.findViewById(R.id.empty_view_text1))
                    .setText(SEMANTICS.sessionLiveStreamNotOpenedYetTitle());

            // The start time is shown with the short date and time style of the default locale.
            DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
            String formattedStartDate = df.format(new Date(startDelay));

            ((TextView) timerView.findViewById(R.id.empty_view_text2))
                    .setText(getString(R.string.live_stream_disabled_start_date, formattedStartDate));
            return timerView;
        }

        return inflater.inflate(R.layout.fragment_session_live_stream, container, false);
    }

    /**
     * Sends the given message in the context of the session id and
     * potential selected message
     * @param message the message to send
     */
    protected void sendMessage(String message) {
        // After the session is over, nothing is inserted and the closed state is shown instead.
        // The message is stored locally first, with a null reply id for a top-level post, so the
        // restarted loader includes it. A sync is then started.
        if (isSessionOver()) {
            showClosedState();
        } else {
            String replyToId = selectedMessage == null ? null : selectedMessage.getUuid();

            SessionLiveStreamMessages.insertLocalMessage(
                    getSessionId(), message, SessionLiveStreamMessages.StreamType.MESSAGE, replyToId, false);
            refreshStream();
            restartLoader();
        }
    }

    public void setContentShown(boolean shown) {
        setContentShownAnimated(shown, true);
    }

    /**
     * Shows either the content or the loading view, optionally animated
     */
    public void setContentShownAnimated(boolean shown, boolean animate) {

        // This is a no-op when the state is unchanged, so repeated load results do not replay the
        // fade animations.
        if (contentShown == shown) {
            return;
        }

        contentShown = shown;
        if (shown) {
            if (animate) {
                loadingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }

            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                loadingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        stopPolling();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPolling();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup content = (ViewGroup) view;
        streamList = content.findViewById(R.id.stream_list);
        // The disabled and not-started views from onCreateView have no stream list, so none of the
        // setup below applies to them.
        if (streamList == null) { // If there is no list don't do anything
            return;
        }

        // The transparent divider leaves a 6dp gap between messages.
        streamList.getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent)));
        streamList.getListView().setDividerHeight(Util.dpToPx(6));

        streamList.setOnRefreshListener(() -> {
            refreshStream();
        });

        streamList.setOnItemClickListener((adapterView, itemView, position, id) ->
            onItemClick(adapterView, itemView, position, id)
        );

        contentView = content.findViewById(R.id.content_container);
        loadingView = content.findViewById(R.id.loading_container);

        // Configure the adapter
        messageAdapter = new ThreadMessageAdapter(getActivity(), this, getSessionId(), pos -> {
            startReply(pos);
        });
        streamList.setAdapter(messageAdapter);

        composeContainer = view.findViewById(R.id.compose_container);

        setupBottomBar();
        setupComposeInput((ViewGroup)view);
        setupEmptyView((ViewGroup)view);

        // Sync and load the messages once the stream is open
        if (isLiveEnabled() && hasStarted(getStartDelay())) {
            refreshStream();

            if (isSessionOver()) {
                showClosedState();
            }

            restartLoader();
        }

        // The loading view stays up until the first onLoadFinished reveals the content.
        setContentShown(false);
    }

    /**
     * Only the IME send action sends. Other actions return false so their default handling still
     * runs.
     */
    private boolean onEditorAction(EditText input, TextView textView, int actionId, KeyEvent event) {
       if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendText(input);
            return true;
        } else {
            return false;
        }
    }

    private void onSendClicked(EditText input, View view) {
        sendText(input);
    }

    /**
     * Clicks open a thread only from the full stream. While a thread is shown they are ignored,
     * and back closes the thread.
     */
    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clicks only open a thread while no thread is shown
        if (selectedMessage == null) {
            selectMessage(position);
        }
    }

    /**
     * Nothing happens without a view. Otherwise the input is focused and the keyboard is shown
     * before the thread is opened, so the reply can be typed straight away.
     */
    private void startReply(int pos) {
        View view = getView();
        if (view == null) {
            return;
        }

        EditText input = view.findViewById(R.id.compose_input);
        input.requestFocus();
        Util.showSoftKeyboard(getActivity(), input);

        selectMessage(pos);
    }

    private void restartLoader() {
        // Every caller uses loader id 0, so a restart replaces the running query instead of adding
        // a second one.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Subscribe
    public void onNewStreamMessageReceived(SessionLiveApi.OnNewStreamMessageReceived newMessageEvent) {
        // Only events for this session's stream trigger a reload.
        if (getSessionId().equals(newMessageEvent.streamId)) {
            restartLoader();
        }
    }

    @Subscribe
    public void onStreamMessageSynced(SessionLiveApi.OnStreamMessageSynced refreshEvent) {
        // The session id filters out events for other streams, and the null check covers views
        // that have no stream list.
        if (getSessionId().equals(refreshEvent.streamId) && streamList != null) {
            streamList.setRefreshing(false);
        }
    }

    @Override
    public boolean shouldRegisterBusOnResume() {
        return true;
    }

    /**
     * Show the quick return on scroll view
     */
    private void attachQuickReturn() {
        // Resolve the height of the bars
        int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);

        // Create the on scroll listener
        ListView list = streamList.getListView();
        // The bottom bar slides away as a footer while scrolling. No header view is given, so its
        // height is 0.
        QuickReturnListViewOnScrollListener scrollListener
                = new QuickReturnListViewOnScrollListener(
                QuickReturnListViewOnScrollListener.QuickReturnType.FOOTER,
                null, // Do not show the header
                0,
                bottomBar,
                bottomBarHeight);
        list.setOnScrollListener(scrollListener);
    }

    private void showLoading() {
        View view = getView();
        if (view == null) {
            return;
        }

        View removeLoading = view.findViewById(R.id.remove_loading);
        removeLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Select the given message
     */
    private void selectMessage(int pos) {
        if (getView() == null) {
            return;
        }

        // The message is built from the adapter's cursor row at this position. The list then
        // scrolls to the top, and the quick return listener is removed so that scrolling does not
        // move the hidden bottom bar.
        selectedMessage = new SessionLiveMessage((Cursor)messageAdapter.getItem(pos));
        messageAdapter.setPinnedMessage(selectedMessage);

        ListView list = streamList.getListView();
        list.setSelectionAfterHeaderView();
        list.setOnScrollListener(null);

        bottomBar.setVisibility(View.GONE);
        composeContainer.setVisibility(View.VISIBLE);

        restartLoader();
    }

    /**
     * Start polling the session live message stream for the session (if not started already)
     */
    private void startPolling() {
        // Only one periodic task runs at a time, because a new one is scheduled only while
        // pollDisposable is null. The configured interval serves as both the initial delay and the
        // period, so the first poll runs one interval after start.
        if (isPollingStopped()) {
            // Refresh the stream periodically at the configured interval
            long length = SessionLiveUtil.getStreamUpdateFrequencyMillis();
            pollDisposable = ThreadManager.getInstance().getScheduler().schedulePeriodically(() -> {
                refreshStream();
            }, length, length, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stop polling the session live message stream
     */
    private void stopPolling() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
            pollDisposable = null;
        }
    }

    /**
     * Sends the text (if valid) to the API
     * @param input the input from the EditText in the view
     */
    private void sendText(EditText input) {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            input.setError(getString(R.string.live_stream_empty_comment));
        } else {
            // Hide the keyboard if possible
            View view = getView();
            if (view != null) {
                Util.hideSoftInput(getActivity(), view.getWindowToken());
            }

            // Reset the text
            input.setText("");

            // Trim the message
            text = text.trim();
            sendMessage(text);

            // Set the scroll to end flag so when it is unset scroll to end
            scrollToEndPending = true;
        }
    }

    /**
     * Refresh the stream posts
     */
    private void refreshStream() {
        // Context and session id are read here before the work moves to the worker thread. Without
        // a context or a session id no sync is started.
        final Context context = getContext();
        final String sessionId = getSessionId();

        if (context != null && !TextUtils.isEmpty(sessionId)) {
            ThreadManager.getWorker().execute(() -> {
                SessionLiveApi.getInstance()
                        .syncStreamMessages(context, sessionId);
            });
        }
    }

    private boolean isPollingStopped() {
        return pollDisposable == null;
    }

    /**
     * The stream counts as started at or after the timestamp, so a timestamp of 0 always counts as
     * started.
     */
    private boolean hasStarted(long startTimestamp) {
        return System.currentTimeMillis() >= startTimestamp;
    }

    private void disableList() {
        streamList.setDisabled(true);
    }

    /**
     * The closed state disables the list, hides the bar and shows the remove_loading view.
     */
    private void showClosedState() {
        disableList();

        hideBottomBar();

        showLoading();
    }

    private boolean isLiveEnabled() {
        return SessionLiveApi.canStreamMessages(getContext());
    }

    /**
     * Returns the session for this view
     *
     * @return the session data object
     */
    private DataObject getSession() {
        // The session is parsed from the session id once and then cached.
        if (session == null) {
            session = SessionLiveApi.parseSessionKey(getSessionId());
        }

        return session;
    }

    /**
     * Returns the session live ID for this view
     *
     * @return the session live ID
     */
    private String getSessionId() {
        // The id comes from the "details_session_id" argument and is cached after the first read.
        if (sessionId == null) {
            sessionId = getArguments().getString("details_session_id");
        }

        return sessionId;
    }

    /**
     * Returns the time in milliseconds at which the stream for this session opens
     */
    private long getStartDelay() {
        // The result is an absolute timestamp at which the stream opens, not a duration. For
        // example, an event starting at 10:00 with an open offset of 15 minutes opens at 9:45. A
        // missing start date counts as 0, and non-Event sessions return 0, so such streams are
        // always open.
        DataObject session = getSession();

        if (session instanceof Event) {
            Date startDate = ((Event)session).getStartDate();
            long startTimestamp = startDate == null ? 0 : startDate.getTime();
            return startTimestamp - SessionLiveUtil.getSessionLiveStartMillis();
        } else {
            return 0;
        }
    }

    /**
     * Returns true if the session for this view is over, false otherwise
     */
    private boolean isSessionOver() {
        DataObject session = getSession();

        if (session instanceof Event) {
            Date endDate = ((Event)session).getEndDate();
            long cutOffTimestamp = (endDate == null ? 0 : endDate.getTime()) + SessionLiveUtil.getSessionLiveCloseMillis();
            return System.currentTimeMillis() > cutOffTimestamp;
        } else {
            return false;
        }
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    private void setupBottomBar() {
        View view = getView();
        if (view == null) {
            return;
        }

        Context context = getContext();

        bottomBar = view.findViewById(R.id.bottom_bar_action);
        bottomBar.removeAllItems();

        Integer backgroundColor = Theme.getCachedColor(Controller.getAppContext(), "session_live_stream_compose_bgColor", true);
        composeContainer.setBackgroundColor(backgroundColor);

        String message = getString(R.string.session_live_post_new_item);
        Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.create(context);
        drawableBuilder.setResource(R.drawable.vector_finesse_icn_bar_add);
        Drawable drawable = drawableBuilder.build();
        BarItem.BarItemBuilder builder
                = new BarItem.BarItemBuilder(message, drawable);
        Theme.GetColor itemColor = Theme.GetColor.create(context);
        itemColor.setResource(R.color.bar_item_default_color);
        builder.setColor(itemColor.resolve());
        // The bar item opens a separate compose screen for new top-level posts. The inline compose
        // container is shown only while a thread is selected.
        builder.setOnClickRunnable(() -> {
            openComposeScreen();
        });
        builder.setBottomBar(bottomBar);
        builder.build();
    }

    private void openComposeScreen() {
        Nav nav = new Nav("/session_live_stream_compose");
        nav.setSessionId(getSessionId());
        ReplaceInfoUtil.dispatchNav(nav, true);
    }

    /**
     * Setup the empty view for when the messages are empty
     */
    private void setupEmptyView(ViewGroup container) {
        emptyView = LayoutInflater.from(getContext())
                .inflate(R.layout.azimov_empty_view, container, false);
        ((ImageView) emptyView.findViewById(R.id.empty_view_icon))
                .setImageResource(R.drawable.empty_icon);
        ((TextView) emptyView.findViewById(R.id.empty_view_text1))
                .setText(R.string.session_live_empty_view1);
        ((TextView) emptyView.findViewById(R.id.empty_view_text2))
                .setText(R.string.session_live_empty_view2);
        // The list shows this view whenever the adapter has no rows.
        streamList.setEmptyView(emptyView);
    }

    private void setupComposeInput(ViewGroup container) {
        EditText input = container.findViewById(R.id.compose_input);
        input.setOnEditorActionListener((textView, actionId, event) -> {
            return onEditorAction(input, textView, actionId, event);
        });

        ImageButton sendButton = container.findViewById(R.id.compose_send);
        sendButton.setOnClickListener((view) -> {
            onSendClicked(input, view);
        });
    }
}
