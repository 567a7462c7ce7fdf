package com.pritelor.screen.search.results;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.model.Search;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * The venue tab of the search results ("v"): venues whose name matches the text, in any category
 * and region. Loader id 300 is the only one this tab starts, creates a loader for, or handles.
 */
public class VenueSearchResults_Fragment extends BaseSearchResultsFragment {

  private VenueAdapter venueAdapter;

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    if (venueAdapter != null) {
      switch (loader.getId()) {
        case 300:
          venueAdapter.changeCursor(null);
          break;
      }
    }
  }

  @Override
  protected RowAdapter createAdapter() {
    venueAdapter = new VenueAdapter(this, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // The row tag holds the venue serial as a Long. Rows without a tag do nothing.
        Long id = (Long)v.getTag();
        if (id != null) {
          new Venue(id).postNavigation();
        }
      }
    });
    return venueAdapter;
  }

  @Override
  public Drawable getEmptyImage() {
    return Theme.getDrawable("search_empty_venue_image", true);
  }

  @Override
  public String getEmptyTitle() {
    // loadContent uses getEmptyTitle for the view's message, so the subtitle text belongs here.
    return SEMANTICS.searchEmptyVenueSubtitle();
  }

  @Override
  public String getEmptyMessage() {
    return SEMANTICS.searchEmptyVenueTitle();
  }

  @Override
  protected SqlCursorLoader createSearchLoader(final int identifier, final String searchText) {
    // Empty text gives an empty loader rather than null, so clearing the query empties the list.
    if (TextUtils.isEmpty(searchText)) {
      return SqlCursorLoader.createEmpty(getContext());
    }

    if (identifier == 300) {
      return Search.searchVenues(getActivity(), null, null, searchText);
    }
    return null;
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
    if (isResumed() && cursor != null) {
      switch (loader.getId()) {
        case 300:
          venueAdapter.setLimited(false);
          venueAdapter.changeCursor(cursor);
          break;
      }

      trackSearch("venue", cursor.getCount());
    }
  }

  @Override
  protected void startSearchLoader(final Bundle args) {
    // restartLoader drops the previous search of this id and runs the new text.
    LoaderManager.getInstance(this).restartLoader(300, args, this);
  }
}
