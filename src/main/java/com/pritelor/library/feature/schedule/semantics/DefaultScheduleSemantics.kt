/*
 * Supplies the schedule feature's on-screen texts, such as empty-state titles, action labels, and
 * filter and tab titles. Each one is looked up in Settings under a key and paired with a bundled
 * string resource. Every property is a custom getter with no backing field, so each read calls
 * Settings again. A value changed there therefore shows up on the next read rather than being
 * fixed when the object is built. Each key is the literal prefix "SEMANTICS_" followed by the
 * resource name, so renaming a resource means renaming its key too, or overrides stored under the
 * old key stop matching.
 */
package com.pritelor.library.feature.schedule.semantics

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Settings

/**
 * Holds no state and takes no constructor arguments, so any instance behaves the same; callers
 * depend only on the ScheduleSemantics interface it implements.
 */
class DefaultScheduleSemantics : ScheduleSemantics {

    /**
     * Pairs with scheduleEmptyViewEmptySubtitle; the Error pair below uses separate keys, so each
     * state's texts can be overridden on their own.
     */
    override val scheduleEmptyViewEmptyTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedule_empty_view_empty_title", R.string.schedule_empty_view_empty_title)

    override val scheduleEmptyViewEmptySubtitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedule_empty_view_empty_subtitle", R.string.schedule_empty_view_empty_subtitle)

    override val scheduleEmptyViewErrorTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedule_empty_view_error_title", R.string.schedule_empty_view_error_title)

    override val scheduleEmptyViewErrorSubtitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedule_empty_view_error_subtitle", R.string.schedule_empty_view_error_subtitle)

    /**
     * Each action label (document, url, ticket, watch live) has its own key, so one can be changed
     * in Settings without touching the others.
     */
    override val documentLinkActionText: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_document_link_action_text", R.string.document_link_action_text)

    /**
     * The property name omits "schedulev2_", but both the key and the resource include it; keys
     * always follow the resource name, never the property name.
     */
    override val scheduleEmptyDayTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_schedule_empty_day_title", R.string.schedulev2_schedule_empty_day_title)

    override val scheduleEmptyDaySubtitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_schedule_empty_day_subtitle", R.string.schedulev2_schedule_empty_day_subtitle)

    override val sessionRecommendationReason: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_session_recommendation_reason", R.string.session_recommendation_reason)

    override val urlLinkActionText: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_url_link_action_text", R.string.url_link_action_text)

    override val ticketLinkActionText: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_ticket_link_action_text", R.string.ticket_link_action_text)

    override val watchLiveActionText: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_watch_live_action_text", R.string.watch_live_action_text)

    override val agendaGapFilteredListTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_agenda_gap_filtered_list_title", R.string.schedulev2_agenda_gap_filtered_list_title)

    override val agendaEmptyDayTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_agenda_empty_day_title", R.string.schedulev2_agenda_empty_day_title)

    override val agendaEmptyDaySubtitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_agenda_empty_day_subtitle", R.string.schedulev2_agenda_empty_day_subtitle)

    override val agendaEmptyTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_agenda_empty_title", R.string.schedulev2_agenda_empty_title)

    override val agendaEmptySubtitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_agenda_empty_subtitle", R.string.schedulev2_agenda_empty_subtitle)

    override val agendaLoginRequiredEmptyTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_agenda_login_required_empty_title", R.string.schedulev2_agenda_login_required_empty_title)

    override val agendaLoginRequiredEmptySubtitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_agenda_login_required_empty_subtitle", R.string.schedulev2_agenda_login_required_empty_subtitle)

    /**
     * Unlike the neighbouring agenda texts, this key and resource carry no "schedulev2_" part, so
     * an override must be stored under the key exactly as written here.
     */
    override val agendaGapCellActionText: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_agenda_gap_cell_action_text", R.string.agenda_gap_cell_action_text)

    override val agendaLoginButtonText: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_agenda_login_button_text", R.string.schedulev2_agenda_login_button_text)

    override val filteredListTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_filtered_list_title", R.string.schedulev2_filtered_list_title)

    override val filteredListEmptyTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_filtered_list_empty_title", R.string.schedulev2_filtered_list_empty_title)

    override val filteredListEmptySubtitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_filtered_list_empty_subtitle", R.string.schedulev2_filtered_list_empty_subtitle)

    override val filtersVenueCategoryTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_filters_venue_category_title", R.string.schedulev2_filters_venue_category_title)

    override val filtersSessionCategoryTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_filters_session_category_title", R.string.schedulev2_filters_session_category_title)

    override val filtersTemporalTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_filters_temporal_title", R.string.schedulev2_filters_temporal_title)

    /**
     * Tab titles are read again on every access, so a caller that keeps the returned string will
     * not see later changes in Settings.
     */
    override val tabTitleSchedule: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_tab_title_schedule", R.string.schedulev2_tab_title_schedule)

    override val tabTitleAgenda: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_schedulev2_tab_title_agenda", R.string.schedulev2_tab_title_agenda)
}
