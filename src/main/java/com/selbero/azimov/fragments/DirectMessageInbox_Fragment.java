package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.DirectMessageInboxAdapter;
import com.selbero.azimov.adapter.EmptyViewAdapter;
import com.selbero.azimov.fragments.analytics.DirectMessageInboxScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.NetworkUtil;

/**
 * Fragment which displays the inbox for direct messages
 *
 */
public class DirectMessageInbox_Fragment extends AzimovList_F {

  private DirectMessageInboxAdapter inboxAdapter;
  private EmptyViewAdapter emptyAdapter;

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // The adapter exists only after loadContent; before that, a reset has nothing to clear.
    if (inboxAdapter != null) {
      inboxAdapter.swapCursor(null);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // id and args are ignored; the inbox query depends only on the context.
    return DirectMessages.getInboxLoader(getAppContext());
  }

  /**
   * Loads the inbox
   */
  private void restartLoader() {
    LoaderManager lm = LoaderManager.getInstance(this);
    // Loader id 0 with no args. onCreateLoader does not read either.
    lm.restartLoader(0, null, this);
  }

  @Override
  public void onResume() {
    // Reloads the local inbox every time, but requests a server sync only when a network is
    // available.
    super.onResume();

    // load the inbox
    restartLoader();

    // enqueue a sync on the attendee messaging api
    if (NetworkUtil.isNetworkAvailable()) {
      AttendeeMessagingApi.getInstance().syncDirectMessages(getAppContext());
    }

    // track screen view
    trackScreenView();
  }

  @Override
  protected boolean usesEventBus() {
    return true;
  }

  @Override
  protected void loadContent() {
    // create merge adapter
    MergeAdapter a = new MergeAdapter();
    inboxAdapter = new DirectMessageInboxAdapter(this);
    a.addAdapter(inboxAdapter);

    // add empty
    emptyAdapter = new EmptyViewAdapter(SEMANTICS.attendeeDirectMessageEmpty());
    emptyAdapter.show();
    a.addAdapter(emptyAdapter);

    // set adapter
    setListAdapter(a);

    // hide content until loaded
    setListShown(false);
  }

  /**
   * Handles message thread being marked as read
   *
   * @param event
   */
  @Subscribe
  public void onDirectMessageThreadRead(
    AttendeeMessagingApi.OnDirectMessageConversationRead event) {
    // Reading a thread changes the inbox, so it is reloaded.
    restartLoader();
  }

  /**
   * New message callback
   *
   * @param sync
   */
  @Subscribe
  public void onNewDirectMessageReceived(
    AttendeeMessagingApi.OnNewDirectMessagesSynced sync) {
    restartLoader();
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    inboxAdapter.swapCursor(data);

    // update the empty view
    updateEmptyView(data);

    // loadContent hid the list, and this is the only place it is shown again, after a load
    // finishes.
    setListShown(true);
  }

  /**
   * Updates the visibility of the empty view
   *
   * @param data {@link Cursor}
   */
  private void updateEmptyView(Cursor data) {
    if (data == null || data.getCount() <= 0) {
      if (emptyAdapter != null) {
        emptyAdapter.show();
      }
    } else if (emptyAdapter != null) {
      emptyAdapter.hide();
    }
  }

  /**
   * Tracks the screen view
   */
  protected void trackScreenView() {
    // Tracking is skipped when there is no nav or no context.
    if (getNav() != null && getContext() != null) {
      ScreenViewUtil.trackScreenView(
          new DirectMessageInboxScreenView(getNav()));
    }
  }
}
