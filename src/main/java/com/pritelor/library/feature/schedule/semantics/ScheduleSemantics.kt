/*
 * Declares the texts the schedule and agenda screens show as read-only properties. These cover
 * empty and error states for the schedule, days, agenda and filtered lists, the login-required
 * state, the labels of document, URL, ticket and live actions, the filter section titles and the
 * two tab titles. Implementations decide where each text comes from; nothing here is computed.
 */
package com.pritelor.library.feature.schedule.semantics

/**
 * The schedule's texts. DefaultScheduleSemantics reads each one from Settings, falling back to its
 * string resource.
 */
interface ScheduleSemantics {
    val scheduleEmptyViewEmptyTitle: String
    val scheduleEmptyViewEmptySubtitle: String
    val scheduleEmptyViewErrorTitle: String
    val scheduleEmptyViewErrorSubtitle: String
    val documentLinkActionText: String
    val scheduleEmptyDayTitle: String
    val scheduleEmptyDaySubtitle: String
    val sessionRecommendationReason: String
    val urlLinkActionText: String
    val ticketLinkActionText: String
    val watchLiveActionText: String
    val agendaGapFilteredListTitle: String
    val agendaEmptyDayTitle: String
    val agendaEmptyDaySubtitle: String
    val agendaEmptyTitle: String
    val agendaEmptySubtitle: String
    val agendaLoginRequiredEmptyTitle: String
    val agendaLoginRequiredEmptySubtitle: String
    val agendaGapCellActionText: String
    val agendaLoginButtonText: String
    val filteredListTitle: String
    val filteredListEmptyTitle: String
    val filteredListEmptySubtitle: String
    val filtersVenueCategoryTitle: String
    val filtersSessionCategoryTitle: String
    val filtersTemporalTitle: String
    val tabTitleSchedule: String
    val tabTitleAgenda: String
}
