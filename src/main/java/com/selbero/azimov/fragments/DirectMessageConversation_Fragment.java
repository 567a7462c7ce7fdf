/*
 * Shows the direct message conversation with one attendee, whose id is read from the nav serial. A
 * loader supplies the messages for that id, and after each finished load the conversation is
 * marked read. Outgoing text is sent with DirectMessages.sendMessage. Bus events about synced or
 * sent messages restart the loader.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DirectMessageConversationAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

/**
 * Fragment which displays the conversation between two parties
 *
 */
public class DirectMessageConversation_Fragment extends MessageList_F {

  /**
   * Label for the name
   */
  private TextView nameView;

  /**
   * Returns the attendee id stored in the nav
   *
   * @return {@link Integer}
   */
  private int getAttendeeId() {
    // Returns -1 when there is no nav or the serial is empty. A serial that is not numeric, or
    // that is outside int range, makes parseInt throw, even though openConversation writes the id
    // as a long.
    Nav n = getNav();
    if (n != null) {
      String id = n.getSerial();
      if (Util.isNotEmpty(id)) {
        return Integer.parseInt(id);
      }
    }
    return -1;
  }

  @Override
  protected void onInitialize(Bundle savedInstanceState) {
    super.onInitialize(savedInstanceState);

    // display name
    int aId = getAttendeeId();
    // The name is built even for the -1 fallback id.
    String name = new Attendee(aId).name();

    // set as the title?
    if (hasActionBar()) {
      getDialog().setTitle(name);
      // nameView is assigned in onViewCreated, so this step needs the view to exist already.
      nameView.setVisibility(View.GONE);
    } else {
      nameView.setText(name);
    }

    // is there a message text provided in nav?
    Nav n = getNav();
    if (n != null) {
      String text = n.getMessageText();
      if (!TextUtils.isEmpty(text)) {
        // Text carried in the nav is handed to onMessageSubmitted as if the user had typed it, and
        // this happens each time onInitialize runs.
        onMessageSubmitted(text);
      }
    }
  }

  @Override
  public boolean usesBusLifecycle() {
    return true;
  }

  /**
   * Opens the conversation for a given attendee id
   *
   * @param id {@link long}
   */
  public static void openConversation(long id) {
    // Builds the "/messages" nav whose serial getAttendeeId later parses back.
    Nav d = new Nav("/messages");
    d.setSerial(Long.toString(id));
    ReplaceInfoUtil.openNav(d);
  }

  @Override
  protected int getEmptyMessageErrorResId() {
    return R.string.O0;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return DirectMessages.getConversationLoader(
        getAppContext(), getAttendeeId());
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(getLayoutId(), container, false);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    super.onLoadFinished(loader, data);

    // mark the conversation as read
    int aId = getAttendeeId();
    // This runs after every finished load, including those restarted by the bus events below, so
    // each refresh marks the conversation read again.
    AttendeeMessagingApi.getInstance()
        .markConversationRead(getAppContext(), aId);
  }

  @Override
  protected RowAdapter createAdapter() {
    return new DirectMessageConversationAdapter(this);
  }

  @Override
  protected void sendToServer(String message) {
    DirectMessages.sendMessage(getAttendeeId(), message);
  }

  @Override
  protected void reloadMessages() {
    // Syncs all direct messages rather than just this conversation.
    AttendeeMessagingApi.getInstance().syncDirectMessages(getAppContext());
  }

  protected int getLayoutId() {
    return R.layout.L;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    nameView = view.findViewById(R.id.F4);
  }

  /**
   * New message callback
   *
   * @param sync
   */
  @Subscribe
  public void onNewDirectMessageReceived(
    AttendeeMessagingApi.OnNewDirectMessagesSynced sync) {
    int aId = getAttendeeId();

    // Reloads only when the synced set contains this attendee id. For example, if the sync holds
    // {5, 9}, the conversation with attendee 9 reloads and the one with attendee 7 does not.
    if (sync.messageIds.contains(aId)) {
      initLoader();
    }
  }

  /**
   * Message sent to server
   *
   * @param event
   */
  @Subscribe
  public void onPendingDirectMessageSent(
    AttendeeMessagingApi.OnPendingDirectMessageSent event) {
    // Any pending message that gets sent restarts the loader, whichever conversation it belongs
    // to.
    initLoader();
  }
}
