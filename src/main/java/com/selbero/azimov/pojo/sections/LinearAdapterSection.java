/*
 * Shows a section's rows in a vertical LinearLayout that is filled from a RowAdapter. createView
 * builds the layout, gets the adapter from the subclass through createAdapter, adds the first rows
 * and starts the loader. onLoadFinished swaps the loaded cursor into the adapter and rebuilds
 * every row, while onLoaderReset drops the cursor. The section counts as visible only when the
 * adapter has rows or the subclass supplies an empty view.
 */
package com.selbero.azimov.pojo.sections;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;

public abstract class LinearAdapterSection extends DetailsSectionImpl {

  protected RowAdapter adapter;

  /**
   * Created in createView; refreshSection skips the row rebuild while this is still null.
   */
  private LinearLayout mLayout;

  public LinearAdapterSection(Cursor dataCursor, DetailsView itemView, DataObject dataObject) {
    super(dataCursor, itemView, dataObject);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    if (adapter != null) {
      adapter.swapCursor(null);
    }
  }

  @Override
  protected View createView(ViewGroup container) {
    // Falls back to the application context when the held activity reference has been cleared.
    Context context = activityRef.get();
    if (context == null) {
      context = Controller.getAppContext();
    }

    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    mLayout = new LinearLayout(context);
    mLayout.setLayoutParams(lp);
    mLayout.setOrientation(LinearLayout.VERTICAL);
    // The adapter must exist before populateRows runs, and before startLoader, so that
    // onLoadFinished has an adapter to swap the cursor into.
    adapter = createAdapter();

    populateRows();
    startLoader();
    return mLayout;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
    super.onLoadFinished(loader, c);
    if (adapter != null) {
      // The cursor is swapped first so that updateVisibility and the row rebuild both see the new
      // row count.
      adapter.swapCursor(c);
      updateVisibility();
      refreshSection();
    }
  }

  /**
   * A view that keeps the section visible when the adapter has no rows.
   *
   * @return the empty view, or null if there is none
   */
  protected View getEmptyView() {
    return null;
  }

  protected void populateRows() {
    // Rows are rebuilt from scratch on every call; getView gets null as convertView, so no old row
    // view is reused.
    mLayout.removeAllViews();

    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      View v = adapter.getView(i, null, mLayout);
      mLayout.addView(v);
    }

    // With zero rows, an empty view from a subclass keeps the layout from being blank; getStatus
    // applies the same rule.
    if (adapter != null && adapter.getCount() == 0) {
      View emptyView = getEmptyView();
      if (emptyView != null) {
        mLayout.addView(emptyView);
      }
    }
  }

  @Override
  protected boolean shouldStyleViews() {
    return true;
  }

  protected void refreshSection() {
    if (mLayout != null) {
      populateRows();
      detailsView.onSectionChanged(this);
    }
    notifyUpdate();
  }

  @Override
  public DetailsSection.Status getStatus() {
    DetailsSection.Status s = DetailsSection.Status.HIDDEN;
    // Example: 0 rows with getEmptyView returning null gives HIDDEN, 0 rows with an empty view
    // gives VISIBLE, and 3 rows gives VISIBLE.
    if (adapter != null && (adapter.getCount() > 0 || getEmptyView() != null)) {
      s = DetailsSection.Status.VISIBLE;
    }

    return s;
  }

  /**
   * Creates the adapter whose rows are shown in this section.
   *
   * @return the adapter to use
   */
  protected abstract RowAdapter createAdapter();

}
