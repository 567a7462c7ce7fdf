/*
 * Index tab of the search results, chosen for search type "et". Rows open the tapped index,
 * searches run through loader id 200, and results are tracked under "entity". The query excludes
 * some display types: the configured list when the attendee API reports no login, plus the voting
 * display type when voting is enabled. Results are shown ungrouped and unlimited, with no section
 * index.
 */
package com.pritelor.screen.search.results;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Search;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.voting.VotingConfiguration;

public class IndexSearchResults_Fragment extends BaseSearchResultsFragment {

  /**
   * Null until createAdapter runs; onLoadFinished uses it without a check.
   */
  private IndexWithSubtitlesAdapter indexAdapter = null;

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    if (indexAdapter != null) {
      switch (loader.getId()) {
        case 200:
          indexAdapter.changeCursor(null);
          break;
      }
    }
  }

  @Override
  protected RowAdapter createAdapter() {
    indexAdapter = new IndexWithSubtitlesAdapter(getActivity(), new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Row views carry the index id as a Long tag; a row without a tag does nothing on tap.
        Long id = (Long)v.getTag();
        if (id != null) {
          new Index(id).postNavigation();
        }
      }
    });
    indexAdapter.setSectionIndexEnabled(false);
    return indexAdapter;
  }

  @Override
  public Drawable getEmptyImage() {
    return Theme.getDrawable("search_empty_event_type_image", true);
  }

  @Override
  public String getEmptyTitle() {
    return SEMANTICS.searchEmptyEventTypeSubtitle();
  }

  @Override
  public String getEmptyMessage() {
    return SEMANTICS.searchEmptyEventTypeTitle();
  }

  @Override
  protected SqlCursorLoader createSearchLoader(final int identifier, final String searchText) {
    if (TextUtils.isEmpty(searchText)) {
      return SqlCursorLoader.createEmpty(getContext());
    }

    // Null means no display type is excluded.
    String[] excludeList = null;

    if (identifier == 200) {
      // Two examples: a logged-in user with voting off passes null; a logged-out user with voting
      // on passes the configured types followed by the voting display type.
      if (!AttendeeApi.getInstance().isLoggedIn()) {
        excludeList = CONFIG.getExcludedIndexDisplayTypesNonLoggedIn();
      }
      VotingConfiguration votingConfiguration = new VotingConfiguration();
      // When voting is enabled, its serial joins the list. A logged-out user with voting on
      // excludes both the configured types and that serial.
      if (votingConfiguration.isEnabled()) {
        String[] voting = new String[]{ votingConfiguration.getDisplayType() };
        // The voting type is appended when a list already exists, or used alone otherwise.
        excludeList = excludeList == null ? voting : ArrayUtil.concat(excludeList, voting);
      }
      return Search.searchIndexes(getActivity(), searchText, -1L, null, excludeList);
    }
    // Any id other than 200 gets no loader.
    return null;
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
    if (isResumed() && cursor != null) {
      switch (loader.getId()) {
        case 200:
          // Ungrouped and unlimited, so every matching row is listed flat.
          indexAdapter.setGrouped(false);
          indexAdapter.setLimited(false);
          indexAdapter.changeCursor(cursor);
          break;
      }

      trackSearch("entity", cursor.getCount());
    }
  }

  @Override
  protected void startSearchLoader(final Bundle args) {
    // restartLoader drops the previous search of this id and runs the new text.
    LoaderManager.getInstance(this).restartLoader(200, args, this);
  }
}
