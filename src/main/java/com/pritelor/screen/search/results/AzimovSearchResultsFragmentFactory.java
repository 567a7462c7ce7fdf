package com.pritelor.screen.search.results;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Factory for basic search results tab fragments.
 */
public class AzimovSearchResultsFragmentFactory implements SearchResultsFragmentFactory {

  @Override
  public SearchResultsFragment createFragment(final Nav target) {
    // Only /search_results navs map to a fragment. Every other path gives null, which callers
    // treat as unsupported.
    if (!"/search_results".equals(target.getPath())) {
      return null;
    }

    String typeId = target.getSearchType();
    // Switching on a String dereferences it, so the search type must not be null. Unknown types
    // fall through to null.
    switch (typeId) {
      case "e":
        return new EventSearchResults_Fragment();
      case "et":
        return new IndexSearchResults_Fragment();
      case "v":
        return new VenueSearchResults_Fragment();
      case "a":
        // Attendee search only when the attendee API is ready and listing is allowed
        final AttendeeApi attendeeApi = AttendeeApi.getInstance();
        return attendeeApi.isReady() && attendeeApi.canListAttendees() ? new AttendeeSearchResults_Fragment() : null;
    }
    return null;
  }
}
