/*
 * Binds the today_section_day_row layout, a LinearLayout root with header and date text views.
 * inflate creates it unattached, adds it to the parent only when attachToParent is true, and
 * passes it to bind. bind casts the root and then finds the header and date views, failing with a
 * NullPointerException that names the first id missing.
 */
package com.pritelor.library.feature.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pritelor.library.feature.schedule.R;
import com.selbero.azimov.view.AzimovTextView;

public final class TodaySectionDayRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AzimovTextView headerView;

  @NonNull
  public final AzimovTextView dateView;

  private TodaySectionDayRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull AzimovTextView headerView,
      @NonNull AzimovTextView dateView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.dateView = dateView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodaySectionDayRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the row's LinearLayout for bind rather than the parent.
    View root = inflater.inflate(R.layout.today_section_day_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodaySectionDayRowBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException rather than the missing-view error.
      LinearLayout container = (LinearLayout) rootView;

      // From here a failed lookup breaks out with id naming it, header first, then date.
      id = R.id.header_view;
      AzimovTextView headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.date_view;
      AzimovTextView dateView = rootView.findViewById(id);
      if (dateView == null) {
        break missingId;
      }

      return new TodaySectionDayRowBinding((LinearLayout) rootView, container, headerView,
          dateView);
    }
    // The missing id is turned into its resource name for the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
