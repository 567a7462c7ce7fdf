package com.pritelor.library.feature.filters.api.domain

/**
 * Anything a filter's predicate can be applied to. Filters check the more specific kinds
 * (CategoryFilterable, ActionFilterable, TemporalFilterable) themselves.
 */
interface Filterable
