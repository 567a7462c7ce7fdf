/*
 * Binds the today_empty_row layout, whose root is a single AzimovTextView, so the same view serves
 * as both the root and textView. inflate creates it unattached and attaches it only when
 * requested. bind does no child lookup.
 */
package com.pritelor.library.feature.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pritelor.library.feature.schedule.R;
import com.selbero.azimov.view.AzimovTextView;

public final class TodayEmptyRowBinding implements ViewBinding {
  @NonNull
  private final AzimovTextView rootView;

  @NonNull
  public final AzimovTextView textView;

  private TodayEmptyRowBinding(@NonNull AzimovTextView rootView, @NonNull AzimovTextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public AzimovTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TodayEmptyRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the text view itself, which bind then casts.
    View root = inflater.inflate(R.layout.today_empty_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodayEmptyRowBinding bind(@NonNull View rootView) {
    // A null root fails at once with a NullPointerException; a root that is not an AzimovTextView
    // fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AzimovTextView textView = (AzimovTextView) rootView;

    return new TodayEmptyRowBinding((AzimovTextView) rootView, textView);
  }
}
