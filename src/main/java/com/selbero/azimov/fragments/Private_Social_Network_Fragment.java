/*
 * Shows a staggered grid of social messages for a logged-in attendee who may see the stream, or an
 * empty view explaining the login, guest or unavailable state. A SocialMessageController reports
 * fetched messages through dataListener, which fills the adapter, stops the refresh spinner and
 * hides the empty view. refreshStreamState chooses between binding the list's listeners and
 * showing the empty state; it runs in onActivityCreated, on login, when the attendee database
 * becomes ready and after the guest profile closes. The controller and adapter are dropped with
 * the view, and the controller is rebuilt in onViewCreated.
 */
package com.selbero.azimov.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.config.CONFIG;
import com.pritelor.database.attendee.AttendeeDbUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.SocialMessagesAdapter;
import com.selbero.azimov.controllers.SocialMessageController;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.listeners.DataUpdateListener;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.otto.SocialMessagesUpdated;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

public class Private_Social_Network_Fragment extends AzimovFragmentImpl {

  /**
   * Null until setupAdapter runs, and set back to null by showEmptyState and onDestroyView.
   */
  private SocialMessagesAdapter messagesAdapter;
  private RecyclerView messageList;
  private FloatingActionButton composeFab;
  private SwipeRefreshLayout swipeRefresh;
  /**
   * Null between onDestroyView and the next onViewCreated; the public refresh methods check for
   * that.
   */
  private SocialMessageController socialController;
  /**
   * Set once data arrives and cleared by showEmptyState; while it is false, refreshStreamState
   * shows the loading state.
   */
  private boolean messagesLoaded;
  private View noMessagesView;
  private Button postButton;
  private EmptyView emptyView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // inflate normal layout
    return inflater.inflate(R.layout.layout_private_social_network, container, false);
  }

  private void showEmptyLoading() {
    // The same state value the guest button sets while the profile screen is open.
    emptyView.setState(1);
    emptyView.setVisibility(View.VISIBLE);
  }

  private void bindListeners() {
    // Shown here; showEmptyState hides it again.
    this.composeFab.setVisibility(View.VISIBLE);

    // send button
    postButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openPostScreen();
      }
    });

    setupAdapter();

    // swipe to refresh
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Turned off again by dataListener when the fetch reports back.
        setRefreshing(true);
        refreshMessages();
      }
    });

    // action to compose message
    composeFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openPostScreen();
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The column count is computed only here, so it does not follow later layout changes.
    int columnCount = getColumnCount();
    StaggeredGridLayoutManager layoutManager =
        new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
    messageList.setLayoutManager(layoutManager);

    // Runs after the layout manager is set, because bindListeners attaches the adapter to this
    // list.
    refreshStreamState();
  }

  /**
   * Basic listener for data updated events
   */
  private final DataUpdateListener dataListener = new DataUpdateListener() {

    @Override
    public void onDataUpdated() {
      // Set even when the adapter is null, so a later refreshStreamState skips the loading state.
      messagesLoaded = true;
      setRefreshing(false);
      // The adapter is null after showEmptyState or onDestroyView. Then only the spinner and empty view are
      // updated.
      if (messagesAdapter != null) {
        messagesAdapter.setMessages(socialController.getMessages());
        if (socialController.hasMessages()) {
          noMessagesView.setVisibility(View.GONE);
        } else {
          noMessagesView.setVisibility(View.VISIBLE);
        }
      }
      // When the stream is not allowed, the empty view keeps its explanation.
      if (canShowStream()) {
        hideEmptyView();
      }
    }
  };

  /**
   * Refreshes messages
   */
  public void refreshMessages() {
    if (socialController != null) {
      // The result arrives asynchronously through dataListener.
      socialController.fetchMessages();
    }
  }

  public void pauseMessageUpdates() {
    if (socialController != null) {
      // Asks the controller to refresh only if its data changed; does nothing after onDestroyView.
      socialController.refreshIfChanged();
    }
  }

  /**
   * Toggle the spinner visible state
   */
  public void setRefreshing(boolean isVisible) {
    if (swipeRefresh != null) {
      swipeRefresh.setRefreshing(isVisible);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here so it exists before the first sync. getNav() must not be null at this
    // point.
    socialController = new SocialMessageController(dataListener);
    // The same filter value is passed as the adapter's event id in setupAdapter.
    socialController.setFilter(getNav().getSomeFilters());
    setHasOptionsMenu(true);
    // Lets the @Subscribe methods below receive bus events.
    enableBusRegistration();
    // trigger manual sync
    SocialMessageApi.getInstance().syncAll();
  }

  @Override
  public void onDestroyView() {
    // Dropped together with the view. onViewCreated builds a new controller, and dataListener
    // skips adapter work while the adapter is null.
    socialController = null;
    messagesAdapter = null;
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // refresh the messages when the stream can be shown
    if (canShowStream() && hasAttendeeDb()) {
      pauseMessageUpdates();
      refreshMessages();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Covers a view rebuilt after onDestroyView, when onCreate does not run again.
    if (socialController == null) {
      socialController = new SocialMessageController(dataListener);
      socialController.setFilter(getNav().getSomeFilters());
    }
    messageList = view.findViewById(R.id.message_list);
    composeFab = view.findViewById(R.id.compose_fab);
    swipeRefresh = view.findViewById(R.id.swipe_refresh);
    noMessagesView = view.findViewById(R.id.no_messages);
    postButton = view.findViewById(R.id.post_button);
    emptyView = view.findViewById(R.id.empty_view);

    Theme.GetColor bg = Theme.GetColor.create(getContext());
    bg.setResource(R.color.fab_background);
    Integer bgColor = bg.resolve();

    Theme.GetColor fg = Theme.GetColor.create(getContext());
    fg.setResource(R.color.fab_ripple);
    Integer fgColor = fg.resolve();

    // The tint is applied only when both colours resolve; otherwise the FAB keeps its layout
    // colours.
    if (bgColor != null && fgColor != null) {
      composeFab.setBackgroundTintList(ColorStateList.valueOf(bgColor));
      composeFab.setRippleColor(fgColor);
    }
  }

  private void refreshStreamState() {
    if (canShowStream()) {
      // The loading state appears only before the first data; a stream allowed but not yet loaded
      // shows it even without the database.
      if (!messagesLoaded) {
        showEmptyLoading();
      }
      // Without the database no listeners or adapter are bound; onOnAttendeeDbReady calls this
      // method again.
      if (hasAttendeeDb()) {
        bindListeners();
      }
    } else {
      showEmptyState();
    }
  }

  private boolean canShowStream() {
    // All three must hold: logged in, allowed to list attendees, and holding the attendee_stream
    // permission.
    return AttendeeApi.getInstance().isLoggedIn() &&
        AttendeeApi.getInstance().canListAttendees() &&
        Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_stream);
  }

  private boolean hasAttendeeDb() {
    return AttendeeDbUtil.getSqliteDatabase() != null;
  }

  private void hideEmptyView() {
    if (emptyView != null) {
      emptyView.setVisibility(View.GONE);
    }
  }

  private void setupAdapter() {
    // Reused across repeated bindListeners calls (login, database ready), so messages already set
    // are kept.
    if (messagesAdapter == null) {
      messagesAdapter = new SocialMessagesAdapter();
      messagesAdapter.setEventId(getNav().getSomeFilters());
      messagesAdapter.setController(socialController);
    }

    // Attached on every call, which also reattaches a newly created adapter.
    messageList.setAdapter(messagesAdapter);
  }

  private void showEmptyState() {
    // Reset so that returning to the stream shows the loading state again.
    messagesLoaded = false;
    messagesAdapter = null;

    // A branch that sets no message, such as the empty-stream one, leaves -1 for the builder.
    int title = -1;
    int message = -1;
    int state = 0;

    this.composeFab.setVisibility(View.GONE);

    EmptyView.Builder emptyBuilder = EmptyView.Builder.of(emptyView);

    // Checked in order: not logged in, then guest, then missing list or stream permission, and
    // only then the empty-stream title.
    if (!AttendeeApi.getInstance().isLoggedIn()) {
      title = R.string.psn_login_title;
      message = R.string.psn_login_message;
      emptyBuilder.withAttendeeActivity(getActivity());
      state = 2;
    } else {
      if (AttendeeApi.getInstance().isGuest()) {
        title = R.string.psn_guest_title;
        message = R.string.psn_guest_message;

        emptyBuilder.setButtonResource(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The opt-out is set before the profile opens. The finish callback may arrive off the
            // main thread, so the state refresh is posted to the main thread.
            Sync.setAttendeeListOptOut(true);
            AttendeeApi.getInstance().showProfile(new OnFinishListener() {
              @Override
              public void onFinish(final Boolean status) {
                Util.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    refreshStreamState();
                  }
                });
              }
            });
            // Runs right after showProfile is called, not when the profile closes.
            emptyView.setState(1);
          }
        }, R.string.psn_guest_button);
      } else {
        if (!AttendeeApi.getInstance().canListAttendees() ||
            !Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_stream)) {
          title = R.string.psn_unavailable_title;
          message = R.string.psn_unavailable_message;
        } else {
          title = R.string.psn_empty_title;
        }
      }
    }

    emptyBuilder.setTitleResource(title);
    emptyBuilder.setMessageResource(message);
    emptyBuilder.build();

    emptyView.setState(state);
    emptyView.setVisibility(View.VISIBLE);
  }

  @Subscribe
  public void onOnAttendeeDbReady(AttendeeApi.OnAttendeeDbReady onDbReady) {
    // Binds listeners now that the database exists, then fetches.
    refreshStreamState();
    pauseMessageUpdates();
    refreshMessages();
  }

  @Subscribe
  public void onMessageUpdate(SocialMessagesUpdated messagesUpdated) {
    // Only asks for a refresh when data changed, not a full fetch.
    pauseMessageUpdates();
  }

  @Subscribe
  public void onLogin(AttendeeApi.OnAttendeeLogin onLogin) {
    // Rechecks access, since logging in can switch from the login empty state to the stream.
    refreshStreamState();
  }

  public int getColumnCount() {
    // Assumes the host is a DualPanelActivity; any other host throws ClassCastException. With the
    // config at 2 portrait and 3 landscape, an open dual panel gives 2, and otherwise a landscape
    // layout gives 3.
    DualPanelActivity activity = (DualPanelActivity) getActivity();
    int portraitCount = CONFIG.getPsnMessageCollectionColumnsCount();
    int landscapeCount = CONFIG.getPsnMessageCollectionColumnsCountLandscape();

    if (activity.isDualPanelOpen()) {
      return portraitCount;
    } else {
      if (Util.shouldUseLandscapeLayout(activity, getPlacement())) {
        return landscapeCount;
      }
      return portraitCount;
    }
  }

  @Override
  public FragmentPlacement getPlacement() {
    // Passed to the landscape check in getColumnCount.
    return FragmentPlacement.MASTER;
  }

  private void openPostScreen() {
    // Shared target of the FAB and the post button.
    ReplaceInfoUtil.openNav(new Nav("/psn_post"));
  }
}
