/*
 * Event tab of the search results, chosen for search type "e". It uses the product's event adapter
 * with compact times and no section index, and rows post navigation to the tapped event. Searches
 * run through loader id 100, and results are tracked under "session". It opts into the event bus
 * so that registration changes redraw the rows. The flow matches the other tabs: loadContent calls
 * createAdapter, and text flows through startSearchLoader, createSearchLoader and onLoadFinished.
 */
package com.pritelor.screen.search.results;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Search;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.RegistrationSession.OnRegistrationStateChanged;
import com.selbero.azimov.util.SqlCursorLoader;

public class EventSearchResults_Fragment extends BaseSearchResultsFragment {

  /**
   * Null until createAdapter runs. onLoaderReset and onRegistrationStateChanged check for that,
   * but onLoadFinished does not.
   */
  private EventAdapter eventAdapter = null;

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    if (eventAdapter != null) {
      switch (loader.getId()) {
        case 100:
          eventAdapter.changeCursor(null);
          break;
      }
    }
  }

  @Override
  @NonNull
  protected RowAdapter createAdapter() {
    eventAdapter = Product.getInstance().createEventAdapter(getActivity(), null, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // -1 means no event id could be read from the row, so the tap is ignored.
        long eventId = EventAdapter.getItemIdFromTag(v);
        if (eventId != -1) {
          new Event(eventId).postNavigation();
        }
      }
    });
    eventAdapter.setCompactTime(true);
    eventAdapter.setSectionIndexEnabled(false);
    return eventAdapter;
  }

  @Override
  public Drawable getEmptyImage() {
    return Theme.getDrawable("search_empty_event_image", true);
  }

  @Override
  public String getEmptyTitle() {
    return SEMANTICS.searchEmptyEventSubtitle();
  }

  @Override
  public String getEmptyMessage() {
    return SEMANTICS.searchEmptyEventTitle();
  }

  @Subscribe
  public void onRegistrationStateChanged(final OnRegistrationStateChanged event) {
    if (eventAdapter != null) {
      eventAdapter.notifyDataSetChanged();
    }
  }

  @Override
  @Nullable
  protected SqlCursorLoader createSearchLoader(final int identifier, final String searchText) {
    if (TextUtils.isEmpty(searchText)) {
      // Empty text gets an empty loader, so the list is cleared without running an event search.
      return SqlCursorLoader.createEmpty(getContext());
    }

    if (identifier == 100) {
      return Search.searchEvents(getActivity(), searchText, -1L, null);
    }
    // Any id other than 100 gets no loader.
    return null;
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
    // Nothing is applied or tracked unless isResumed() holds and a cursor arrived. Event results are
    // tracked under "session".
    if (isResumed() && cursor != null) {
      switch (loader.getId()) {
        case 100:
          eventAdapter.setLimited(false);
          eventAdapter.changeCursor(cursor);
          break;
      }

      trackSearch("session", cursor.getCount());
    }
  }

  @Override
  protected void startSearchLoader(final Bundle args) {
    // restartLoader drops the previous search of this id and runs the new text.
    LoaderManager.getInstance(this).restartLoader(100, args, this);
  }

  @Override
  protected boolean usesEventBus() {
    // Opts in so the @Subscribe method above receives registration events.
    return true;
  }
}
