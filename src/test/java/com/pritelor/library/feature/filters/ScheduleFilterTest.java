package com.pritelor.library.feature.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pritelor.library.feature.AppScreens;
import com.pritelor.library.feature.filters.domain.FilterTreeItem;
import com.pritelor.library.feature.filters.view.FilterView;
import com.pritelor.library.feature.filters.view.MviFilterViewModel;
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics;
import com.pritelor.library.feature.filters.view.theme.DefaultFilterTheme;
import com.pritelor.library.feature.filters.view.widget.CheckListFilterView;
import com.pritelor.library.feature.filters.view.widget.ChipFilterView;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.StartApp;
import com.selbero.azimov.fragments.Screens;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.disposables.Disposable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Filters applied to the schedule: the schedule's filter button, the filters screen, the filtered schedule. */
@RunWith(AppTestRunner.class)
public class ScheduleFilterTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/ScheduleFilterTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    /** Idles until the state is reached (a bound of two minutes keeps a broken screen from hanging the run). */
    private static void await(java.util.function.BooleanSupplier reached) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 120_000; !reached.getAsBoolean() && System.currentTimeMillis() < end; ) {
            AppScreens.idle(1);
        }
    }

    @Test
    public void choosingACategoryLeavesOnlyItsSessionsOnTheSchedule() throws Exception {
        List<String> shown = scheduleFilteredBy("Design", List.of("Keynotes", "Engineering", "Design", "Networking"),
                "Accessible Interfaces");
        assertTrue(shown.toString(), shown.containsAll(List.of("Design Systems at Scale", "Accessible Interfaces")));
        assertFalse(shown.toString(), shown.contains("Opening Keynote"));
        assertFalse(shown.toString(), shown.contains("Building Offline-First Apps"));
    }

    @Test
    public void choosingALocationLeavesOnlyTheSessionsInItsVenues() throws Exception {
        // only the rooms (Room A, Room B)
        List<String> shown = scheduleFilteredBy("Rooms", List.of("Locations", "Rooms", "Halls"), "Design Systems at Scale");
        assertTrue(shown.toString(), shown.containsAll(List.of("Building Offline-First Apps", "Design Systems at Scale")));
        assertFalse(shown.toString(), shown.contains("Opening Keynote"));
        assertFalse(shown.toString(), shown.contains("Closing Panel"));
    }

    @Test
    public void tappingCategoriesInTheScheduleDrawerFiltersItsSessionsAndResetShowsAll() throws Exception {
        AppScreens.openEventDatabase();
        DualPanelActivity schedule = AppScreens.open("/schedule").get();
        AppScreens.waitForText(schedule, "Opening Keynote", 120);
        // the schedule's filter action (its menu item 234) opens the filter drawer, which lists the categories
        Shadows.shadowOf(schedule).getOptionsMenu().findItem(234).getActionView().performClick();

        tapCategory(schedule, "Design");
        await(() -> !AppScreens.texts(schedule).contains("Opening Keynote"));
        List<String> shown = AppScreens.texts(schedule);
        assertTrue(shown.toString(), shown.containsAll(List.of("Design Systems at Scale", "Accessible Interfaces")));
        assertFalse(shown.toString(), shown.contains("Opening Keynote") || shown.contains("Building Offline-First Apps"));

        // a second tap on a chosen category takes it back out
        tapCategory(schedule, "Engineering");
        tapCategory(schedule, "Design");
        await(() -> !AppScreens.texts(schedule).contains("Design Systems at Scale"));
        shown = AppScreens.texts(schedule);
        assertTrue(shown.toString(), shown.containsAll(List.of("Building Offline-First Apps", "SQLite in Production")));
        assertFalse(shown.toString(), shown.contains("Design Systems at Scale") || shown.contains("Opening Keynote"));

        // the drawer's clear button resets the filters
        StartApp.Session.row(schedule, "Clear filters").performClick();
        shown = AppScreens.waitForText(schedule, "Opening Keynote", 120);
        assertTrue(shown.toString(), shown.containsAll(List.of("Opening Keynote", "Design Systems at Scale", "Closing Panel")));
    }

    @Test
    public void theFiltersScreenShowsItsWords() throws Exception {
        AppScreens.openEventDatabase();
        ActivityController<? extends Activity> filters = openFilters(AppScreens.open("/schedulev2").get(), "Opening Keynote");
        // its words are the schedule R's (schedule__p, schedule__q), not the app R's under the same short names
        List<String> shown = AppScreens.waitForText(filters.get(), "Design", 120);
        assertTrue(shown.toString(), shown.containsAll(List.of("Filter sessions", "Reset", "Time", "9:00 AM – 4:30 PM",
                "Locations", "Categories")));
        // where they can be read: the chosen hours under the time slider, a category's row with room for its name
        View slider = filters.get().findViewById(com.selbero.azimov.R.id.ms_filter);
        assertTrue(AppScreens.dump(filters.get()), AppScreens.findText(filters.get(), "9:00 AM – 4:30 PM").getTop() >= slider.getBottom());
        assertTrue(AppScreens.dump(filters.get()), AppScreens.findText(filters.get(), "Design").getWidth() > 0);
        // and read: the chosen hours on the screen's dark ground, the apply button's words on its grey
        for (TextView text : new TextView[] {AppScreens.findText(filters.get(), "9:00 AM – 4:30 PM"), filters.get().findViewById(com.selbero.azimov.R.id.btn_apply)}) {
            assertTrue(text.getText() + ": " + Screens.contrast(text), Screens.contrast(text) >= 4.5);
        }
    }

    @Test
    public void aFilterViewBoundAgainShowsAndReportsOnlyTheNewItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FilterTreeItem> before = List.of(new FilterTreeItem("1", "Old", List.of())), after = List.of(new FilterTreeItem("2", "New", List.of()));
        for (FilterView view : new FilterView[] {new ChipFilterView(activity), new CheckListFilterView(activity)}) {
            activity.setContentView(view.getView());
            view.bind("Categories", new FilterSemantics(), new DefaultFilterTheme(activity), before, null);
            view.bind("Categories", new FilterSemantics(), new DefaultFilterTheme(activity), after, null);
            view.render(List.of("1", "2"));
            List<Object> selected = new java.util.ArrayList<>();
            view.getSelectionOutput().subscribe(selected::add).dispose();
            assertEquals(view.getClass().getSimpleName(), List.of(List.of("2")), selected);
            String shown = AppScreens.dump(activity);
            assertFalse(shown, shown.contains("'Old'"));
        }
    }

    @Test
    public void aFilterViewBoundWithNoItemsThenWithItemsIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (FilterView view : new FilterView[] {new ChipFilterView(activity), new CheckListFilterView(activity)}) {
            view.bind("Categories", new FilterSemantics(), new DefaultFilterTheme(activity), List.of(), null);
            view.bind("Categories", new FilterSemantics(), new DefaultFilterTheme(activity), List.of(new FilterTreeItem("1", "Design", List.of())), null);
            assertEquals(view.getClass().getSimpleName(), View.VISIBLE, view.getView().getVisibility());
        }
    }

    /** Taps the category's row in the schedule's drawer, once its list (reloaded after each change) shows it. */
    private static void tapCategory(Activity schedule, String category) throws InterruptedException {
        AppScreens.waitForText(schedule, category, 120);
        StartApp.Session.row(schedule, category).performClick();
    }

    /**
     * The schedule's texts once the filters screen (offering those words) has applied only the choice and the
     * schedule shows the kept session; the filters are reset after.
     */
    private static List<String> scheduleFilteredBy(String choice, List<String> offered, String kept) throws Exception {
        AppScreens.openEventDatabase();
        DualPanelActivity schedule = AppScreens.open("/schedulev2").get();
        ActivityController<? extends Activity> filters = openFilters(schedule, "Opening Keynote");
        List<String> shown = AppScreens.waitForText(filters.get(), choice, 120);
        assertTrue(shown.toString(), shown.containsAll(offered));

        applyOnly(filters, choice);
        // the schedule re-renders asynchronously once the applied values reach its filter
        await(() -> !AppScreens.texts(schedule).contains("Opening Keynote"));
        shown = AppScreens.waitForText(schedule, kept, 120);
        reset(schedule, kept);
        return shown;
    }

    /** Waits for the schedule's session; its filter button opens the filters screen. */
    private static ActivityController<? extends Activity> openFilters(DualPanelActivity schedule, String session) throws Exception {
        AppScreens.waitForText(schedule, session, 120);
        // the schedule's filter button opens the filters screen, once the schedule's filter has loaded
        await(() -> AppScreens.find(schedule, androidx.appcompat.view.menu.ActionMenuItemView.class) != null);
        View filterButton = AppScreens.find(schedule, androidx.appcompat.view.menu.ActionMenuItemView.class);
        assertNotNull(AppScreens.dump(schedule), filterButton);
        assertTrue(filterButton.performClick());
        Intent started = Shadows.shadowOf(schedule).getNextStartedActivity();
        assertNotNull(started);
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started).setup();
    }

    /**
     * Waits until the filters screen's state has settled: its data comes in a burst (each of its sources emits,
     * and each emission puts the stored choice back), so a choice is made once the burst is over.
     */
    private static void settled(ActivityController<? extends Activity> filters) throws InterruptedException {
        AtomicLong changed = new AtomicLong(System.currentTimeMillis());
        Disposable watching = new ViewModelProvider((ComponentActivity) filters.get()).get(MviFilterViewModel.class)
                .getFilterViewState().subscribe(state -> changed.set(System.currentTimeMillis()));
        await(() -> System.currentTimeMillis() - changed.get() > 3000);
        watching.dispose();
    }

    /** Chooses only the item on the filters screen and applies it; the screen closes. */
    private static void applyOnly(ActivityController<? extends Activity> filters, String item) throws InterruptedException {
        settled(filters);
        android.widget.TextView choice = AppScreens.findText(filters.get(), item);
        android.widget.TextView apply = filters.get().findViewById(com.selbero.azimov.R.id.btn_apply);
        String allChosen = apply.getText().toString();
        choice.performClick();
        // the choice reaches the view model after its debounce, which relabels the apply button
        await(() -> !allChosen.contentEquals(apply.getText()));
        assertFalse(AppScreens.dump(filters.get()), allChosen.contentEquals(apply.getText()));
        assertTrue(apply.performClick());
        await(() -> filters.get().isFinishing());
        assertTrue(filters.get().isFinishing());
    }

    /** The filters live for the process: Reset, applied, brings every session back. */
    private static void reset(DualPanelActivity schedule, String shownSession) throws Exception {
        ActivityController<? extends Activity> again = openFilters(schedule, shownSession);
        AppScreens.waitForText(again.get(), "Reset", 120);
        settled(again);
        AppScreens.findText(again.get(), "Reset").performClick();
        AppScreens.waitForText(again.get(), "Show all sessions", 120);
        assertTrue(again.get().findViewById(com.selbero.azimov.R.id.btn_apply).performClick());
        List<String> shown = AppScreens.waitForText(schedule, "Opening Keynote", 120);
        assertTrue(shown.toString(), shown.containsAll(List.of("Opening Keynote", "Closing Panel")));
    }
}
