/*
 * Describes the search.v1 analytics event. Its attributes are rebuilt on each read and carry the
 * keyword and type both separately and combined.
 */
package com.pritelor.screen.search.results.analytics

import com.pritelor.analytics2.domain.TrackEvent

class SearchTrackEvent(
    private val searchKeyword: String,
    private val searchType: String,
    private val searchResult: Int
) : TrackEvent {

    override val name: String
        get() = "search.v1"

    /**
     * For type "venue" and keyword "cafe", search becomes "venue: cafe".
     */
    override val attributes: Map<String, Any>
        get() = mapOf(
            "search" to "$searchType: $searchKeyword",
            "keyword" to searchKeyword,
            "search_type" to searchType,
            "search_result" to searchResult
        )
}
