/*
 * Binds the today_header layout: a ConstraintLayout root holding a RecyclerView list, a title text
 * view, a ScreenRatioSpace and an image view. inflate creates it detached, adds it to the parent
 * only on request, and calls bind. bind looks up list, title, space and image in that order and
 * throws a NullPointerException naming the first that is absent.
 */
package com.pritelor.library.feature.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.pritelor.library.feature.schedule.R;
import com.pritelor.library.feature.today.view.ScreenRatioSpace;

public final class TodayHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView image;

  private TodayHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView list,
      @NonNull TextView title, @NonNull ScreenRatioSpace space, @NonNull ImageView image) {
    this.rootView = rootView;
    this.list = list;
    this.title = title;
    this.image = image;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodayHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the header root rather than the parent, so bind gets the
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.today_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodayHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // Each missing view breaks out with id still holding its id; all four, the space included,
    // must be present for the return inside to run.
    missingId: {
      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.space;
      ScreenRatioSpace space = rootView.findViewById(id);
      if (space == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new TodayHeaderBinding((ConstraintLayout) rootView, list, title, space, image);
    }
    // getResourceName gives the failed id's full name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
