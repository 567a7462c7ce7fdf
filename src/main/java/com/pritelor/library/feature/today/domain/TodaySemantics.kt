/*
 * Supplies the text for the today screen's login and schedule carousel cards, its morning,
 * afternoon and evening greetings, and its list section headers. Each getter passes a settings key
 * and a string resource id to Settings.getStringOrDefaultResource, and nothing is cached here. The
 * class and every property are open, so a subclass can replace any single text.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Settings

/**
 * Open so tests or variants can override individual strings while inheriting the rest.
 */
open class TodaySemantics {
    /**
     * The lookup runs again on every read, so a changed setting shows on the next access; a caller
     * wanting one stable value must hold it, as TodaySessionListGrouper does with lazy.
     */
    open val loginCardHeader: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_carousel_login_card_header",
            R.string.Q,
        )

    open val loginCardBody: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_carousel_login_card_body",
            R.string.P,
        )

    open val loginCardActionText: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_carousel_login_card_action_text",
            R.string.O,
        )

    open val scheduleCardHeader: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_carousel_schedule_card_header",
            R.string.T,
        )

    open val scheduleCardBody: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_carousel_schedule_card_body",
            R.string.S,
        )

    open val scheduleCardActionText: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_carousel_schedule_card_action_text",
            R.string.R,
        )

    open val greetingMorning: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_greeting_morning",
            R.string.Y,
        )

    open val greetingMorningName: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_greeting_morning_name",
            R.string.Z,
        )

    open val greetingAfternoon: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_greeting_afternoon",
            R.string.U,
        )

    open val greetingAfternoonName: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_greeting_afternoon_name",
            R.string.V,
        )

    open val greetingEvening: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_greeting_evening",
            R.string.W,
        )

    open val greetingEveningName: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_greeting_evening_name",
            R.string.X,
        )

    /**
     * This header, listSectionTomorrowHeader and listSectionUpcomingSessions become the section
     * titles and the placeholder title in TodaySessionListGrouper.
     */
    open val listSectionTodayHeader: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_list_section_today_header",
            R.string.b0,
        )

    open val listSectionTomorrowHeader: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_list_section_tomorrow_header",
            R.string.c0,
        )

    open val listSectionSignIn: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_list_section_sign_in",
            R.string.a0,
        )

    open val listSectionUpcomingSessions: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_today_list_section_upcoming_sessions",
            R.string.d0,
        )
}
