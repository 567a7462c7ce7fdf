package com.selbero.azimov.model

/**
 * Communicate click changes in the search UI component
 */
data class SearchListener(val searchClicked: Boolean, val closeClicked: Boolean)
