/*
 * Turns search input into a loader request and shows the results through a merge adapter that
 * subclasses fill. search() checks the input length and stores the query in an argument bundle;
 * subclasses start the loader with that bundle. onCreateLoader() reads the text back and hands it
 * to createSearchLoader(). onSearchTextAvailable2() only starts a search when the text differs
 * from the last query it handled.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;

public abstract class AbsSearchList_F extends AzimovList_F {

  public static class SearchTextAvailable {
    public String text;

    public SearchTextAvailable(final String text) {
      this.text = text;
    }
  }

  protected String lastQuery = null;

  public void search(String input) {

    // validate input
    String query = input;

    final int minQueryLength = getMinQueryLength();

    // Length is checked on the trimmed text, but the untrimmed input is what gets searched; with a
    // minimum of 3, " ab " trims to length 2 and becomes a null query.
    if (input.trim().length() < minQueryLength) {
      query = null;
    }

    // start a load with specific text
    final Bundle args = new Bundle();
    // onCreateLoader reads this same key, so both strings must stay identical; a too-short query
    // is stored as null.
    args.putString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT", query);

    startSearchLoader(args);
  }

  protected abstract void startSearchLoader(final Bundle args);

  protected abstract SqlCursorLoader createSearchLoader(final int id, final String searchText);

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
  }

  protected abstract int getMinQueryLength();


  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {

    // account for invalid query text that simply shrinks the adapter
    String searchText = args.getString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT");

    // searchText is null when the query was too short, so createSearchLoader must accept null.
    return createSearchLoader(id, searchText);
  }

  @Override
  protected void loadContent() {

    // instantiate merge adapter
    final MergeAdapter mergerAdapter = new MergeAdapter();

    // populate it
    populateAdapter(mergerAdapter);

    // sets adapter after it has been populated
    getListView().setAdapter(mergerAdapter);

    // disable fast scrolling by default
    getListView().setFastScrollEnabled(false);

    // set contents
    setEmptyText(getString(R.string.general_no_results));
    setListShown(true);
  }

  protected abstract void populateAdapter(MergeAdapter mergeAdapter);

  protected String buildResultsTitle(final int numResults, final String searchText) {

    // The plural form is chosen by numResults and filled with it, e.g. 1 and 5 can pick different
    // wordings.
    final String sText = getResources().getQuantityString(R.plurals.search_results, numResults, new Object[]{ numResults});

    final StringBuilder builder = new StringBuilder();
    builder.append(sText).append(getString(R.string.element_search_for_term)).append(searchText);

    return builder.toString().toUpperCase();
  }


  protected void onSearchTextAvailable2(final SearchTextAvailable event) {

    final String searchText = event.text;

    // lastQuery is set before search() runs, so a repeated event with the same text is ignored.
    if (!searchText.equals(lastQuery)) {
      // store last query
      lastQuery = searchText;

      // if we have a new query start search.
      search(searchText);
    }
  }

}
