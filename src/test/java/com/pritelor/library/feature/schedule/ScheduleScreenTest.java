package com.pritelor.library.feature.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.library.feature.AppScreens;
import com.pritelor.library.feature.schedule.view.widget.page.SchedulePage;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.StartApp;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.services.Attendees;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The schedule screen, opened by its route: the event's days and their sessions. */
@RunWith(AppTestRunner.class)
public class ScheduleScreenTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/ScheduleScreenTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theScheduleRouteShowsTheFirstDaysSessions() throws Exception {
        AppScreens.openEventDatabase();
        DualPanelActivity activity = AppScreens.open("/schedulev2").get();

        List<String> shown = AppScreens.waitForText(activity, "Opening Keynote", 20);
        // the event's two days, the schedule and the user's agenda, the first day's sessions in time order
        assertTrue(shown.toString(), shown.containsAll(List.of("Thu", "17", "Fri", "18", "Schedule", "My Agenda",
                "Thursday, December 17")));
        assertTrue(shown.toString(), shown.indexOf("Opening Keynote") < shown.indexOf("Building Offline-First Apps"));
        assertTrue(shown.toString(), shown.indexOf("Building Offline-First Apps") < shown.indexOf("SQLite in Production"));
        // a session's row: its time, title, subtitle and room, each once
        List<String> row = new ArrayList<>();
        await(() -> row(activity.getWindow().getDecorView(), "Building Offline-First Apps", row).contains("10:30 – 11:30 AM"));
        assertEquals(List.of("10:30 – 11:30 AM", "Building Offline-First Apps", "Engineering track", "Room A"), row);
        readsOnItsRow(activity.getWindow().getDecorView(), "Building Offline-First Apps");
    }

    @Test
    public void theDayHeadersReadOnTheirGradient() throws Exception {
        AppScreens.openEventDatabase();
        DualPanelActivity activity = AppScreens.open("/schedulev2").get();
        AppScreens.waitForText(activity, "Friday, December 18", 20);

        // each day's header ("Thursday, December 17", "Friday, December 18") at both ends of its section's gradient
        for (String day : new String[] {"Thursday, December 17", "Friday, December 18"}) {
            TextView header = AppScreens.findText(activity, day);
            assertNotNull(AppScreens.dump(activity), header);
            assertTrue(day + " on its gradient: " + Screens.contrast(header), Screens.contrast(header) >= 4.5);
        }
    }

    @Test
    public void theSchedulesRowsShowAndASessionRowOpensTheSession() throws Exception {
        AppScreens.openEventDatabase();
        DualPanelActivity activity = AppScreens.open("/schedule").get();

        // the show-all tab, the days; the first day's rows, the ticketed reception among them
        List<String> shown = AppScreens.waitForText(activity, "Evening Reception", 120);
        assertTrue(shown.toString(), shown.containsAll(List.of("All", "Thu 17 Dec", "Fri 18 Dec", "Opening Keynote",
                "Evening Reception")));
        assertTrue(shown.toString(), !shown.contains("Wed 31 Dec"));

        // a session's row opens that session, not its speaker's page
        View row = AppScreens.findText(activity, "Opening Keynote");
        while (row != null && !row.hasOnClickListeners()) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        assertNotNull(AppScreens.dump(activity), row);
        row.performClick();
        // the session's screen opens in this activity or in a new one
        String opened = null;
        for (long end = System.currentTimeMillis() + 120_000; opened == null && System.currentTimeMillis() < end; ) {
            AppScreens.idle(1);
            android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getExtras() != null) {
                opened = String.valueOf(next.getExtras().get("navigation"));
            } else if (AppScreens.texts(activity).contains("Where events and apps meet.")) {
                opened = "/event/1";
            }
        }
        assertNotNull(AppScreens.dump(activity), opened);
        assertTrue(opened, opened.contains("event/1") && !opened.contains("index"));
    }

    @Test
    public void myAgendaListsTheSignedInUsersSessions() throws Exception {
        FragmentActivity main = Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        new RankingFavorite(new Event(2)).toggle(null, main, 0);
        Screens.close();
        DualPanelActivity schedule = AppScreens.open("/schedulev2").get();
        AppScreens.waitForText(schedule, "Opening Keynote", 120);
        View tab = AppScreens.findText(schedule, "My Agenda");
        while (tab != null && !tab.isClickable()) {
            tab = tab.getParent() instanceof View ? (View) tab.getParent() : null;
        }
        assertNotNull(AppScreens.dump(schedule), tab);
        tab.performClick();

        // the agenda page (the pager's second) lists ada's starred session and no other session
        await(() -> pages(schedule.getWindow().getDecorView(), new ArrayList<>()).size() == 2);
        List<SchedulePage> pages = pages(schedule.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(AppScreens.dump(schedule), 2, pages.size());
        List<String> agenda = new ArrayList<>();
        await(() -> texts(pages.get(1), agenda).contains("Building Offline-First Apps"));
        assertTrue(agenda.toString(), agenda.contains("Building Offline-First Apps"));
        assertFalse(agenda.toString(), agenda.contains("Opening Keynote"));
        assertFalse(agenda.toString(), agenda.contains("Design Systems at Scale"));
        // the free time after her session reads forward, from its end to the end of the day's last other session
        await(() -> texts(pages.get(1), agenda).contains("11:30 AM – 2:30 PM"));
        assertTrue(agenda.toString(), agenda.contains("11:30 AM – 2:30 PM"));
        // her session's row, as on the schedule tab
        List<String> row = new ArrayList<>();
        await(() -> row(pages.get(1), "Building Offline-First Apps", row).contains("10:30 – 11:30 AM"));
        assertEquals(List.of("10:30 – 11:30 AM", "Building Offline-First Apps", "Engineering track", "Room A"), row);
        readsOnItsRow(pages.get(1), "Building Offline-First Apps");
        // the free time reads on its own shape: each of its texts against the colour the theme gives the shape
        View gap = pages.get(1).findViewById(R.id.cl_gap);
        assertTrue(String.valueOf(gap.getBackground()), gap.getBackground() instanceof GradientDrawable);
        int background = ((GradientDrawable) gap.getBackground()).getColor().getDefaultColor();
        for (int id : new int[] {R.id.tv_gap_time, R.id.tv_gap_title, R.id.tv_gap_subtitle, R.id.tv_gap_action}) {
            TextView text = gap.findViewById(id);
            assertTrue(text.getText() + " on the gap", ColorUtils.calculateContrast(text.getCurrentTextColor(), background) >= 4.5);
        }
    }

    /** The session's row under the view: its time, title, subtitle and room read at both ends of the row's gradient. */
    private static void readsOnItsRow(View view, String title) {
        View row = StartApp.Session.row(view, title);
        for (int id : new int[] {R.id.tv_session_time, R.id.tv_session_title, R.id.tv_session_subtitle, R.id.tv_session_venue}) {
            TextView text = row.findViewById(id);
            assertTrue(text.getText() + " on its row: " + Screens.contrast(text), Screens.contrast(text) >= 4.5);
        }
    }

    /** The texts the session's row (its item view, which opens the session) under the view shows; empty while none. */
    private static List<String> row(View view, String title, List<String> into) {
        View row = StartApp.Session.row(view, title);
        into.clear();
        if (row != null) {
            collect(row, into);
        }
        return into;
    }

    private static List<SchedulePage> pages(View view, List<SchedulePage> into) {
        if (view instanceof SchedulePage) {
            into.add((SchedulePage) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pages(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The texts the visible TextViews under the view show, added to the list (emptied first). */
    private static List<String> texts(View view, List<String> into) {
        into.clear();
        collect(view, into);
        return into;
    }

    private static void collect(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Idles until the state is reached (at most two minutes). */
    private static void await(BooleanSupplier reached) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 120_000; !reached.getAsBoolean() && System.currentTimeMillis() < end; ) {
            AppScreens.idle(1);
        }
    }
}
