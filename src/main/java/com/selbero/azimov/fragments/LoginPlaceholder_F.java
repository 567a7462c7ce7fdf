package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Shows a message that requires the user to login or a generic message
 */
public class LoginPlaceholder_F extends Azimov_F {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With no parent given, the layout params of the root in the layout file are not applied.
    return inflater.inflate(R.layout.p1, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EmptyView emptyView = view.findViewById(R.id.Z0);
    EmptyView.Builder emptyViewBuilder = EmptyView.Builder.of(emptyView);
    int emptyViewState;
    // A user who is not logged in gets state 2, and every logged-in branch below ends with state
    // 0. The builder is built before the state and visibility are applied.
    if (!AttendeeApi.getInstance().isLoggedIn()) {
      // default
      emptyViewState = 2;
      // -- defaults
      int pictureResId = R.drawable.e;
      // When arguments are present, they can replace the picture and title under
      // KEY_PICTURE_RES_ID and KEY_TITLE. A missing key keeps the default.
      String title = getString(R.string.c1);
      // get the arguments
      Bundle b = getArguments();
      // check for arguments
      if (b != null) {
        // the picture
        pictureResId = b.getInt("KEY_PICTURE_RES_ID", pictureResId);
        // the title
        title = b.getString("KEY_TITLE", title);
      }
      // -- build the view
      // - get the drawable
      Drawable d = getResources().getDrawable(pictureResId, getContext().getTheme());
      // - prompt to allow the user to log into the attendee API
      emptyViewBuilder.withAttendeeAction(getActivity(), getString(R.string.O5), new AttendeeApi.OnAttendeeActivatedListener() {
        // An unknown or denied result puts the view back into state 2, and a successful activation
        // leaves it unchanged.
        @Override public void onUnknown() {
          emptyView.setState(2);
        }

        @Override public void onDenied() {
          emptyView.setState(2);
        }

        @Override public void onActivated(boolean isNew) { }
      });
      // - set the default title
      emptyViewBuilder.setTitle(title);
      // - apply the drawable
      emptyViewBuilder.setIcon(d);
    } else {
      // -- build the view
      // - get current status
      if (AttendeeApi.getInstance().isGuest()) {
        // guest UI
        int titleRes = R.string.l9;
        // The guest button opts out of the attendee list, opens the profile and sets state 1 at
        // once, without waiting for the profile to finish.
        int messageRes = R.string.j9;
        // build a custom button
        emptyViewBuilder.setButtonResource(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // opt out of list
            Sync.setAttendeeListOptOut(true);
            // show the profile to update profile
            AttendeeApi.getInstance().showProfile(new OnFinishListener() {
              @Override
              public void onFinish(Boolean success) {
                Util.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                  }
                });
              }
            });
            // update the empty view state
            emptyView.setState(1);
          }
        }, R.string.C7);
        emptyViewBuilder.setTitleResource(titleRes);
        emptyViewBuilder.setMessageResource(messageRes);
      } else if (!AttendeeApi.getInstance().canListAttendees() || !Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_stream)) {
        // not allowed UI
        emptyViewBuilder.setTitleResource(R.string.k9);
        // Reached when the user is logged in but either cannot list attendees or lacks the
        // attendee_stream permission.
        emptyViewBuilder.setMessageResource(R.string.i9);
      } else {
        // generic UI
        emptyViewBuilder.setTitleResource(R.string.S8);
      }
      // - apply the state
      emptyViewState = 0;
    }
    // build the empty view
    emptyViewBuilder.build();
    // apply the empty view state
    emptyView.setState(emptyViewState);
    // make visible
    emptyView.setVisibility(View.VISIBLE);
  }
}
