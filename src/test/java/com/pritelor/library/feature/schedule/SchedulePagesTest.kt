/*
 * Drives the app's own schedule components under Robolectric with hand-built sessions. Before each
 * test it polls until the start-up initializers have registered the session filter and the
 * registration action. Sessions are built in Paris time, or the device's zone, with an optional
 * registration status as their only action. Pages are read back as maps from day to texts, where
 * "~" marks a wrapped, hidden session and gaps show their span and count. The time-filter test
 * changes the shared filter's stored range and puts the full day back when it ends.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.Product
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.data.model.FilterValue
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.DefaultAllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.DefaultExtraDataUseCase
import com.pritelor.library.feature.schedule.domain.PRIVATE_SESSION
import com.pritelor.library.feature.schedule.domain.TemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.SESSION
import com.pritelor.library.feature.schedule.domain.model.DaySessionGroup
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleGapItem
import com.pritelor.library.feature.schedule.domain.model.DefaultSchedulePrivateSessionItem
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import com.pritelor.library.feature.today.domain.CurrentTimeFlow
import com.pritelor.library.feature.today.domain.TodayCarouselSessionsUseCase
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.RegistrationActionType
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationStatus
import com.selbero.azimov.AppTestRunner
import io.reactivex.Observable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

/**
 * The schedule's pages as the app builds them (ScheduleAppComponent.pagesUseCase: the schedule tab, with the filter
 * values applied, and My Agenda with its gaps, grouped by day), and the Today carousel's choice of the current and
 * next agenda sessions (sessions with an active action, e.g. registered) at a fixed time.
 */
@RunWith(AppTestRunner::class)
class SchedulePagesTest {

    private val zone = ZoneId.of("Europe/Paris")

    /**
     * The app's start runs the components' initializers on background threads: wait until they have registered the
     * schedule's filter and the registration action (whose active state puts a session on the agenda).
     */
    @Before
    fun awaitStartUpInitializers() {
        val schedule = Product.getInstance().getAppComponent(ScheduleAppComponent::class.java)
        val filters = Product.getInstance().getAppComponent(FiltersAppComponent::class.java)
        // Up to 600 rounds of about 100 ms each (50 ms of looper idling plus a 50 ms sleep) give
        // the initializers about a minute.
        for (i in 0 until 600) {
            // Returns as soon as both registrations are visible; either one alone keeps the loop
            // polling.
            if (filters.filterRegistry.findUseCase("SessionFilters") != null &&
                schedule.actionActivePredicatesProvider().any { it.actionType == RegistrationActionType }) return
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        fail("the start-up initializers did not register the schedule's filter and the registration action")
    }

    private fun session(id: String, start: String, status: RegistrationStatus?, private: Boolean = false,
                        minutes: Long = 60, zone: ZoneId = this.zone): TemporalScheduleItem {
        // The start is read in the given zone, and the day is its midnight in that same zone.
        val timeStart = ZonedDateTime.of(LocalDateTime.parse(start), zone)
        val day = timeStart.truncatedTo(ChronoUnit.DAYS)
        val identifier = ObjectIdentifier(if (private) PRIVATE_SESSION else SESSION, id)
        // A null status leaves the item without actions; otherwise its only action is a
        // registration with that status, in the Unset state.
        val actions = status?.let {
            mapOf<ActionType, ActionModel>(RegistrationActionType to RegistrationActionModel(Registration(identifier, it), RegistrationActionState.Unset))
        }
        // Duration defaults to 60 minutes, so "A" at 09:00 ends at 10:00.
        return if (private) DefaultSchedulePrivateSessionItem(identifier, id, day, timeStart, timeStart.plusMinutes(minutes), null, emptyList(), actions)
        else DefaultScheduleSessionItem(identifier, id, day, timeStart, timeStart.plusMinutes(minutes), null, emptyList(), actions)
    }

    /**
     * A gap shows as its local start and end times and its session count, and a wrapped item as
     * "~" plus the wrapped item's name. The cast means a wrapper around a non-temporal item
     * throws.
     */
    private fun describe(item: ScheduleItem): String = when (item) {
        is DefaultScheduleGapItem -> "gap ${item.timeStart.toLocalTime()}-${item.timeStop.toLocalTime()} x${item.sessionCount}"
        is FilteredScheduleItem -> "~" + (item.item as TemporalScheduleItem).name
        is TemporalScheduleItem -> item.name
        else -> item.toString()
    }

    /**
     * Keys each day group by its local date; if two groups share a date, associate keeps the later
     * one.
     */
    private fun shown(page: Page): Map<String, List<String>> = page.groupedSessions.entries.associate { (group, items) ->
        (group as DaySessionGroup).day.toLocalDate().toString() to items.map(::describe)
    }

    @Test
    fun myAgendaShowsGapsWithinEachDayAndTheScheduleTabDropsPrivateSessions() {
        val items: List<ScheduleItem> = listOf(
            session("A", "2026-05-04T09:00", RegistrationStatus.Registered),
            session("B", "2026-05-04T10:00", RegistrationStatus.NotRegistered),
            session("C", "2026-05-04T11:00", RegistrationStatus.WaitListed),
            session("X", "2026-05-04T12:00", null),
            session("P", "2026-05-04T13:00", null, private = true),
            session("Y", "2026-05-05T09:00", RegistrationStatus.NotRegistered)
        )
        val component = Product.getInstance().getAppComponent(ScheduleAppComponent::class.java)

        // The timeout turns a pipeline that never emits into a failure after 30 seconds; only the
        // first page list is checked.
        val pages = Observable.just(items).compose(component.pagesUseCase).timeout(30, TimeUnit.SECONDS).blockingFirst()

        val schedule = pages.single { it.pageType == PageType.Defaults.SCHEDULE }
        assertEquals(mapOf("2026-05-04" to listOf("A", "B", "C", "X"), "2026-05-05" to listOf("Y")), shown(schedule))

        // A (registered) and C (wait-listed) remain. B and X are hidden, each behind a one-session
        // gap that spans its own hour. P, private and without status, is hidden without joining a
        // gap.
        val agenda = pages.single { it.pageType == PageType.Defaults.MY_AGENDA }
        // a gap stands before each run of unregistered sessions between or after the agenda's sessions of that day;
        // the unregistered sessions stay (hidden) in their day, and a day without agenda sessions gets no gap
        assertEquals(
            mapOf(
                "2026-05-04" to listOf("A", "gap 10:00-11:00 x1", "~B", "C", "gap 12:00-13:00 x1", "~X", "~P"),
                "2026-05-05" to listOf("~Y")
            ),
            shown(agenda)
        )
        // signed out: My Agenda carries the state that asks to sign in
        assertEquals(AuthState.NOT_AUTHENTICATED, agenda.authState)
    }

    @Test
    fun myAgendaIsBuiltWhenTheFirstDayHoldsOnlyAPrivateSession() {
        // The first day has no agenda session and holds only a private one.
        val items: List<ScheduleItem> = listOf(
            session("P", "2026-05-04T13:00", null, private = true),
            session("Y", "2026-05-05T09:00", RegistrationStatus.Registered)
        )
        val component = Product.getInstance().getAppComponent(ScheduleAppComponent::class.java)

        val pages = Observable.just(items).compose(component.pagesUseCase).timeout(30, TimeUnit.SECONDS).blockingFirst()

        val agenda = pages.single { it.pageType == PageType.Defaults.MY_AGENDA }
        // P stays hidden on its day with no gap, and Y, registered, stands alone on the next day.
        assertEquals(mapOf("2026-05-04" to listOf("~P"), "2026-05-05" to listOf("Y")), shown(agenda))
    }

    @Test
    fun theAppliedTimeRangeHidesScheduleSessionsOutsideItWithInclusiveLimitsAndAnOpenEndAtMidnight() {
        // the time filter reads times in the device's zone
        val here = ZoneId.systemDefault()
        // Each session sits on or just past a limit: 08:30 before the start, 11:00 ending exactly
        // at noon, 11:30 ending after it, and 23:00 running two hours into the next day.
        val items: List<ScheduleItem> = listOf(
            session("Early", "2026-05-06T08:30", null, zone = here),
            session("Morning", "2026-05-06T09:00", null, zone = here),
            session("Until noon", "2026-05-06T11:00", null, zone = here),
            session("Past noon", "2026-05-06T11:30", null, zone = here),
            session("Late", "2026-05-06T23:00", null, minutes = 120, zone = here)
        )
        // The filter use case comes from the app's registry; the schedule tab reads its stored
        // values, so the test writes them directly.
        val filters = Product.getInstance().getAppComponent(FiltersAppComponent::class.java).filterRegistry.findUseCase("SessionFilters")!!
        val pages = Product.getInstance().getAppComponent(ScheduleAppComponent::class.java).pagesUseCase
        fun scheduleTab() = shown(Observable.just(items).compose(pages).timeout(30, TimeUnit.SECONDS).blockingFirst()
            .single { it.pageType == PageType.Defaults.SCHEDULE })["2026-05-06"]
        try {
            // what the filters screen's Apply stores: 09:00 to 12:00
            filters.setValues(listOf(FilterValue("SessionTemporalFilter", 540..720)))
            // The range is in minutes of the day. Morning fits, and Until noon ends exactly on
            // 720, so the end is inclusive. Early starts at 510 and Past noon ends at 750, so both
            // are wrapped.
            assertEquals(listOf("~Early", "Morning", "Until noon", "~Past noon", "~Late"), scheduleTab())

            // 22:00 to the end of the day also keeps a session that runs past midnight
            filters.setValues(listOf(FilterValue("SessionTemporalFilter", 1320..1440)))
            // 1320..1440 runs from 22:00 to midnight. Late starts at 1380 and ends at 01:00 the
            // next day, yet it stays, because an end of 1440 leaves the range open.
            assertEquals(listOf("~Early", "~Morning", "~Until noon", "~Past noon", "Late"), scheduleTab())
        } finally {
            // Restores the full day even when an assertion fails; the values live in the shared
            // use case and would otherwise wrap sessions in the other tests.
            filters.setValues(listOf(FilterValue("SessionTemporalFilter", 0..1440)))
        }
    }

    @Test
    fun theCarouselShowsTheAgendaSessionsOnNowAndThoseStartingNextOnTheSameDay() {
        // At 10:30, Ended is over and On since ten runs until 11:00. Starting now begins exactly
        // at now, and Not mine has no active registration. Both 11:00 sessions are the earliest to
        // start after now, so Later is left out.
        val items = listOf(
            session("Ended", "2026-05-04T09:00", RegistrationStatus.Registered),
            session("On since ten", "2026-05-04T10:00", RegistrationStatus.Registered),
            session("Starting now", "2026-05-04T10:30", RegistrationStatus.Mandatory),
            session("Not mine", "2026-05-04T10:45", RegistrationStatus.NotRegistered),
            session("Next one", "2026-05-04T11:00", RegistrationStatus.Registered),
            session("Next two", "2026-05-04T11:00", RegistrationStatus.WaitListed),
            session("Later", "2026-05-04T12:00", RegistrationStatus.Registered),
            session("Tomorrow", "2026-05-05T08:00", RegistrationStatus.Registered)
        )

        // Mandatory and WaitListed count for the agenda just as Registered does.
        assertEquals(listOf("On since ten", "Starting now", "Next one", "Next two"), carouselAt("2026-05-04T10:30", items))
        // late in the evening nothing is on, and tomorrow's first session is not "next"
        assertEquals(emptyList<String>(), carouselAt("2026-05-04T23:30", items))
    }

    /** The carousel's sessions as TodayComponent wires them, with the clock fixed at [now]. */
    private fun carouselAt(now: String, items: List<TemporalScheduleItem>): List<String> {
        val schedule = Product.getInstance().getAppComponent(ScheduleAppComponent::class.java)
        val actions = Product.getInstance().getAppComponent(ActionComponent::class.java)
        // Only the current value is replaced, fixed at now in Paris.
        val fixedClock = object : CurrentTimeFlow(RuntimeEnvironment.getApplication()) {
            override val value: ZonedDateTime = ZonedDateTime.of(LocalDateTime.parse(now), zone)
        }
        // A single source of the given items, no extra data, and the app's active-action
        // predicates, so the app's parts are used and only the clock and the items are fixed.
        val useCase = TodayCarouselSessionsUseCase(
            DefaultAllTemporalItemsUseCase(listOf(object : TemporalItemsUseCase {
                override fun observeItems(): Observable<List<TemporalScheduleItem>> = Observable.just(items)
            })),
            DefaultExtraDataUseCase(emptyList()),
            schedule.actionActivePredicatesProvider,
            fixedClock
        )
        // no action types to load: the items keep the registrations they carry
        val noLoading = ActionsUseCase<TemporalScheduleItem>(emptySet(), actions.actionDefaultUseCase, actions.actionLoadUseCase, actions.actionReactiveUseCase)
        // Waits up to 30 seconds for the first emitted list and returns the session names in its
        // order.
        return runBlocking { withTimeout(30_000) { useCase.getSessions(noLoading).first() } }.map { it.name }
    }
}
