/*
 * Shared behaviour for search result tabs. It inflates the results layout, fills the empty view
 * from subclass strings and image, puts the subclass adapter on the list, and feeds search text
 * into the inherited search pipeline. Text comes either from the nav query in loadContent, unless
 * a host has suppressed that, or later through applySearchText. Both paths store it in searchText,
 * which trackSearch reports along with the tab name and row count.
 */
package com.pritelor.screen.search.results;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.screen.search.results.analytics.SearchTrackEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.fragments.AbsSearchList_F;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Base class for search results.
 */
public abstract class BaseSearchResultsFragment extends AbsSearchList_F implements SearchResultsFragment {

  /**
   * Set by the tabs host before content loads, so that only the host's search runs and not the nav
   * query.
   */
  protected boolean suppressInitialSearch = false;

  /**
   * The last text applied; trackSearch reports it with each result count.
   */
  protected String searchText = "";

  /**
   * Sends a SearchTrackEvent with the current text, tab name and count through the analytics
   * component; the event->event mapper passes the event through unchanged.
   */
  protected void trackSearch(@NonNull final String tabName,final int count){
    Product.getInstance()
        .getAppComponent(AnalyticsComponent.class)
        .getAnalyticsTrackUseCase()
        .trackEvent(new SearchTrackEvent(searchText, tabName, count), event->event);
  }

  @Override
  protected void populateAdapter(final MergeAdapter adapter) {
    // Nothing, we use adapters directly
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_search_results, container, false);
  }

  @Override
  public void setSuppressInitialSearch(final boolean isEnabled) {
    suppressInitialSearch = isEnabled;
  }

  @Override
  protected void loadContent() {
    // Check for ready
    if (getView() == null) {
      // Without a view there is no empty view or list to fill yet.
      return;
    }

    EmptyView emptyView = getView().findViewById(android.R.id.empty);
    EmptyView.Builder viewBuilder = EmptyView.Builder.of(emptyView);
    // Title comes from getEmptyMessage and message from getEmptyTitle; subclasses supply their
    // strings to match this pairing.
    viewBuilder.setTitle(getEmptyMessage());
    viewBuilder.setMessage(getEmptyTitle());
    viewBuilder.setIcon(getEmptyImage());
    viewBuilder.build();
    emptyView.setState(0);

    // A new adapter is created each time loadContent runs, replacing the list's previous one.
    RowAdapter adapter = createAdapter();
    ListView listView = getListView();
    listView.setAdapter(adapter);
    listView.setFastScrollEnabled(false);

    // Initial search if applicable
    if (!suppressInitialSearch) {
      // This query also updates searchText, so searches tracked from it report this text.
      final String initialQuery = getNav().getSearchQuery();
      if (Util.isNotEmpty(initialQuery)) {
        searchText = initialQuery;
        onSearchTextAvailable2(new SearchTextAvailable(initialQuery));
      }
    }
  }

  @Override
  public void applySearchText(final String text) {
    // Store the text and search with it
    searchText = text;
    onSearchTextAvailable2(new SearchTextAvailable(text));
  }

  @Override
  protected int getMinQueryLength() {
    // The same configured minimum that the tabs host checks before applying text.
    return CONFIG.getSearchMinimumCharacterLength();
  }

  protected abstract RowAdapter createAdapter();

  public abstract Drawable getEmptyImage();

  public abstract String getEmptyTitle();

  public abstract String getEmptyMessage();
}
