/*
 * Holds typed references to the views of the today_carousel_temporal card, with the same shape as
 * the session card: a MaterialCardView root, an ActionViewRow and two text views. inflate creates
 * the view unattached, adds it to the parent only when attachToParent is true, and then calls
 * bind. bind resolves the row, title and detail views in that order.
 */
package com.pritelor.library.feature.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pritelor.actions.integration.view.ActionViewRow;
import com.pritelor.library.feature.schedule.R;
import com.google.android.material.card.MaterialCardView;

public final class TodayCarouselTemporalBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ActionViewRow row;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  private TodayCarouselTemporalBinding(@NonNull MaterialCardView rootView,
      @NonNull ActionViewRow row, @NonNull TextView titleView, @NonNull TextView subtitleView) {
    this.rootView = rootView;
    this.row = row;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TodayCarouselTemporalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the new card rather than the parent and leaves attaching to
    // the check below.
    View root = inflater.inflate(R.layout.today_carousel_temporal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodayCarouselTemporalBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // The first null lookup breaks out with id naming that view; the return inside is reached only
    // when all three are found.
    missingId: {
      id = R.id.row;
      ActionViewRow row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // subtitleView is looked up under the detail_view id.
      id = R.id.detail_view;
      TextView subtitleView = rootView.findViewById(id);
      if (subtitleView == null) {
        break missingId;
      }

      return new TodayCarouselTemporalBinding((MaterialCardView) rootView, row, titleView,
          subtitleView);
    }
    // The resource name of the failed id is placed in the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
