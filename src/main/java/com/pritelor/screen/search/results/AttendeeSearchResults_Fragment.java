/*
 * Attendee tab of the search results. Rows open the tapped attendee, and searches run through
 * loader id 400. The base class calls createAdapter when content loads and startSearchLoader when
 * text arrives. createSearchLoader returns an empty loader for empty text, and onLoadFinished
 * swaps the cursor in and records an "attendee" analytics event with the row count.
 */
package com.pritelor.screen.search.results;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

public class AttendeeSearchResults_Fragment extends BaseSearchResultsFragment {

  /**
   * Set by createAdapter. onLoaderReset checks it for null, but onLoadFinished does not, so
   * results must not arrive before loadContent has run.
   */
  private AttendeeAdapter attendeeAdapter;

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    if (attendeeAdapter != null) {
      switch (loader.getId()) {
        case 400:
          // Releases the adapter's hold on the old cursor when the loader resets.
          attendeeAdapter.changeCursor(null);
          break;
      }
    }
  }

  @Override
  protected RowAdapter createAdapter() {
    attendeeAdapter = new AttendeeAdapter(getActivity(), new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Row views carry the attendee id as a Long tag; a row without a tag does nothing on tap.
        Long id = (Long)v.getTag();
        if (id != null) {
          ReplaceInfoUtil.navigateObject(new Attendee(id));
        }
      }
    });
    return attendeeAdapter;
  }

  @Override
  public Drawable getEmptyImage() {
    return Theme.getDrawable("search_empty_attendee_image", true);
  }

  @Override
  public String getEmptyTitle() {
    // The base class shows getEmptyTitle as the empty view's message and getEmptyMessage as its
    // title.
    return SEMANTICS.searchEmptyAttendeeSubtitle();
  }

  @Override
  public String getEmptyMessage() {
    return SEMANTICS.searchEmptyAttendeeTitle();
  }

  @Override
  protected SqlCursorLoader createSearchLoader(final int identifier, final String searchText) {
    if (TextUtils.isEmpty(searchText)) {
      // Empty text gets an empty loader, so the list is cleared without querying attendees.
      return SqlCursorLoader.createEmpty(getContext());
    }

    if (identifier == 400) {
      return Attendee.searchAttendees(getContext(), searchText);
    }
    // Any id other than 400 gets no loader.
    return null;
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
    // Nothing is applied or tracked unless isResumed() holds and a cursor arrived. Tracking records the
    // row count.
    if (isResumed() && cursor != null) {
      switch (loader.getId()) {
        case 400:
          attendeeAdapter.setLimited(false);
          attendeeAdapter.changeCursor(cursor);
          break;
      }

      trackSearch("attendee", cursor.getCount());
    }
  }

  @Override
  protected void startSearchLoader(final Bundle args) {
    // restartLoader drops the previous search of this id and runs the new text.
    LoaderManager.getInstance(this).restartLoader(400, args, this);
  }
}
