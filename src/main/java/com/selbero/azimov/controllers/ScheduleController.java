package com.selbero.azimov.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DayListPagerAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.factories.CalendarSelectorViewFactory;
import com.selbero.azimov.fragments.ScheduleFilter_F;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.ScheduleView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DaySelected;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.otto.ScheduleFilters;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.TabLayoutUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FilterTabStrip;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wires two kinds of loader: id 1122 loads the list of event days, and every other id is a day
 * position whose loader feeds that day's row adapter. Day positions index into dayMillis, and
 * month tuples index into the same list.
 */
@SuppressLint({"UnknownNullness", "SyntheticAccessor"})
public class ScheduleController implements LoaderManager.LoaderCallbacks<Cursor>, LifeCycleObserver {

    /**
     * Record of the month and it's first day *
     */
    private class MonthTuple {

        /**
         * month holds a Calendar.MONTH value (0 to 11); firstIndex is the position in dayMillis of
         * the first day seen in that month.
         */
        final int month;
        final int firstIndex;

        /**
         * Create a month tuple *
         */
        MonthTuple(int m, int idx) {
            month = m;
            firstIndex = idx;
        }

        /**
         * Value equality lets applyMonths compare whole tuple lists and skip a tab rebuild when
         * the day loader delivers the same months again.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof MonthTuple)) {
                return false;
            }

            MonthTuple that = (MonthTuple) o;

            return month == that.month && firstIndex == that.firstIndex;

        }

        @Override
        public int hashCode() {
            int result = month;
            result = 31 * result + firstIndex;
            return result;
        }
    }

    /**
     * The schedule view
     ***/
    final ScheduleView view;
    /**
     * The application context
     ***/
    protected final Context context = Controller.getAppContext();
    /**
     * Day adapter *
     */
    private DayListPagerAdapter pagerAdapter;
    /**
     * Month index *
     */
    private int selectedMonth = -1;
    /**
     * Position of the currently displayed day
     **/
    private int selectedDay = -1;
    /**
     * For restoring last when activity foregrounded again
     **/
    private int lastVisibleEvent = -1;
    /**
     * Months of the year in data *
     */
    private List<MonthTuple> months = new ArrayList<>();

    /**
     * Days available as long millis with -1 reserved for 'show everything'*
     */
    List<Long> dayMillis = new ArrayList<>();
    /**
     * The nav items used to load this block *
     */
    protected final Nav nav;
    /**
     * Any set filters *
     */
    ScheduleFilters filters = new ScheduleFilters();
    /**
     * Record sparse map of loader id to adapter using weak references for being leak safe
     **/
    private SparseArray<WeakReference<RowAdapter>> rowAdapters = new SparseArray<>();
    /**
     * Convert tag of event schedule card into nav and open *
     */
    private View.OnClickListener eventClickListener =
            v -> {
                // Load item and open nav
                long eventId = EventAdapter.getItemIdFromTag(v);
                // Create item
                DataObject dataObject = new Event(eventId);
                // Only use this path if we're not forcing detail view
                if (!CONFIG.isForceDetailEventView()) {
                    // Check this is an event in an index
                    long indexId = Event.getEventTypeIdFor(eventId);
                    // Events that belong to an index type open that Index instead of the event
                    // itself, unless detail view is forced.
                    if (indexId > 0) {
                        dataObject = new Index(indexId);
                    }
                }
                // Navigate
                dataObject.postNavigation();
            };
    /**
     * Store the activity too for wrapping with others *
     */
    protected Activity activity;
    /**
     * Loader manager *
     */
    private LoaderManager loaderManager;

    /**
     * Create the controller for the schedule display
     **/
    public ScheduleController(ScheduleView view, Nav n) {
        this.view = view;
        this.activity = view.getActivity();
        this.nav = n;
        this.loaderManager = view.getLoaderManager();
        initFromNav();
    }

    // When show-all is enabled, -1 goes in at position 0 (once: a reload keeps the one it has), so
    // every real day moves up one position.
    // The page count is set before setupViews builds the tabs and updateUi picks a page, so both
    // see the same size.
    private void rebuildTabs() {
        if (CONFIG.isScheduleShowAll() && !dayMillis.contains(-1L)) {
            dayMillis.add(0, -1L);
        }
        // Update the number of pages
        pagerAdapter.setPageCount(dayMillis.size());
        setupViews();
        updateUi();
    }

    /**
     * Init the view from nav data *
     */
    private void initFromNav() {
        // A top filter of -1 from the nav means none was given, and the default filter stays.
        if (nav != null) {
            // Get top filter data
            long topFilter = nav.getTopFilter();
            if (topFilter != -1) {
                filters.setTopFilter(topFilter, false);
            }
            applyNavDay();
        }
    }

    // Only days that currently have a registered adapter are reloaded. Their loader ids are their
    // day positions, so createEventLoader rebuilds each day's query from the current filters.
    private void restartLoaders() {
        for (int i = 0; i < rowAdapters.size(); i++) {
            int loaderId = rowAdapters.keyAt(i);
            loaderManager.restartLoader(loaderId, null, this);
        }
    }

    private void selectCurrentMonth() {
        // Finds the day to show first, not a month. Today is moved back by the configured number
        // of hours so that times shortly after midnight still count as the day before.
        TimeZone tz = DateUtil.getConfiguredTimeZone();
        Calendar today = Calendar.getInstance(tz);
        today.setTime(DateUtil.now());
        today.add(Calendar.HOUR, -DateUtil.getConfiguredValue());

        int closest = -1;
        // Prefer showing end of calendar over blank current month
        // end of list is latest date
        for (int s = 0; s < dayMillis.size(); s++) {
            long millis = dayMillis.get(s);
            Calendar sessionTime = Calendar.getInstance(tz);
            sessionTime.setTimeInMillis(millis);
            // Don't break early on 'everything' or you'll miss
            if (millis != -1) {
                // The -1 show-all entry has no date, so it is skipped without stopping the scan.
                int yearDelta = sessionTime.get(Calendar.YEAR) - today.get(Calendar.YEAR);
                if (yearDelta == 0 && sessionTime.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                    // Select current day
                    closest = s;
                    break;
                } else {
                    // Work out relative distance to current day including year change
                    int dayDelta =
                            yearDelta
                                    * (yearDelta > 0
                                    ? today.getActualMaximum(Calendar.DAY_OF_YEAR)
                                    : sessionTime.getActualMaximum(Calendar.DAY_OF_YEAR));

                    // This puts both days on one scale across a year boundary. Say today is day
                    // 364 of a 365-day year and the session is on day 2 of the next year:
                    // yearDelta is 1, so 2 + 365 = 367, which is greater than 364. A session on
                    // day 365 of the year before gives 365 - 365 = 0 and is never chosen. Days
                    // arrive sorted by start time, so the first day found after today is the
                    // nearest upcoming one.
                    int tabDelta = sessionTime.get(Calendar.DAY_OF_YEAR) + dayDelta;
                    // Find first tab after today
                    if (tabDelta > today.get(Calendar.DAY_OF_YEAR)) {
                        // Select current day
                        closest = s;
                        break;
                    }
                }
            }
        }

        // If no closest found, select last day
        if (closest == -1) {
            // If every day is in the past, the last day is chosen; with no days at all, position 0
            // is chosen, which selectTab ignores because there are no tabs.
            closest = dayMillis.size() - 1;
            // If we still have none, no surprises just select the first
            if (closest < 0) {
                closest = 0;
            }
        }
        selectTab(closest);
        selectedDay = closest;
    }

    /**
     * Update the selected day to reflect the current page
     **/
    private void updateSelectedDay() {
        // Select the closest day if configured and we haven't already
        if (selectedDay < 0 && CONFIG.isScheduleSelectClosestDay()) {
            // Picks the closest day only on the first pass; a day restored in onCreate or picked
            // earlier is kept.
            selectCurrentMonth();
        } else {
            // Otherwise if not selected the last day, select it
            // If selected, just update month
            if (view.getViewPager().getCurrentItem() == selectedDay) {
                // When the pager is already on the page, setCurrentItem fires no page change, so
                // the month and title are updated here instead of in onDaySelected.
                selectedMonth = tabForDay(selectedDay);
                updateTitle();
            } else {
                view.getViewPager().setCurrentItem(selectedDay);
            }
        }
    }

    /**
     * Select a tab and broadcast to listeners if scrolled
     **/
    private void selectTab(int position) {
        // Dismiss if out of bounds
        TabLayout tabs = view.getTabLayout();
        // Positions outside the tab count are ignored, including the 0 used when there are no
        // days.
        if (position < 0 || position >= tabs.getTabCount()) {
            return;
        }
        // Move pager to the page selected if not already at that location
        TabLayout.Tab tab = tabs.getTabAt(position);
        // Post if available
        if (tab != null) {
            // First notify for current event and then select
            if (position == 0) {
                // populateTabs leaves the first tab selected, so calling select() on it again
                // would not report a new selection. The day event is posted directly instead.
                BusProvider.post(new DaySelected(position));
            } else // Trigger date scroll
            {
                tab.select();
            }
        }
        view.getViewPager().setCurrentItem(position);
    }

    /**
     * Deliver cursor to the correct adapter *
     */
    private void deliverCursor(int loaderId, Cursor data) {
        // A null cursor is dropped, and the adapter keeps its current data.
        if (data == null) {
            return;
        }
        // Get adapter weak reference
        WeakReference<RowAdapter> cref = rowAdapters.get(loaderId);
        if (cref != null) {
            // Get adapter from reference
            RowAdapter adapter = cref.get();
            // The saved scroll position is applied only to the selected day, and only when it is
            // within the new cursor's row count. An adapter that has been garbage collected is
            // removed from the map so that restartLoaders skips its loader id.
            if (adapter != null) {
                // Apply data
                adapter.changeCursor(data);
                // If this is the selected day and we're on a different event, fast select it *
                if (loaderId == selectedDay && lastVisibleEvent > -1 && lastVisibleEvent < data.getCount()) {
                    // Update only ADAPTER POSITION only
                    pagerAdapter.setPositionCount(loaderId, lastVisibleEvent);
                } else {
                    // Update page adapter
                    pagerAdapter.updateCursor(loaderId, data);
                }
            } else {
                rowAdapters.remove(loaderId);
            }
        }
    }

    private void updateTitle() {
        TextView title = view.getTitleView();
        // selectedMonth has to be a Calendar.MONTH value by this point; names come from the
        // default locale.
        String monthName = monthName(selectedMonth);
        // Uppercase according to user preference
        title.setText(view.isTitleUpperCase() ? monthName.toUpperCase() : monthName);
    }

    private void scanDays(final Cursor data) {
        // Don't run if bad data
        if (data == null || data.isClosed() || data.isAfterLast()) {
            return;
        }
        // Run this off the UI thread as it can take a bit long
        ThreadManager.getWorker().execute(() -> buildMonthTuples(data));
    }

    /**
     * Create the loader for all event days *
     */
    private Loader<Cursor> createDayLoader() {
        // Query DB
        SqliteDB db = Database.getSqliteDb();
        // Create dates the same way as the event query
        TimeZone tz = DateUtil.getConfiguredTimeZone();
        // The offset is in whole hours and truncates toward zero. For example, a zone at UTC-5
        // gives -18000000 / 3600000 = -5; a configured value of 4 makes it -9, so the query
        // becomes date(time_start, '-9 hour'). A zone at +5:30 gives 5.
        Date now = DateUtil.now();
        int offset = (int) (tz.getOffset(now.getTime()) / 3600000L);
        // Add any hour selection
        offset -= DateUtil.getConfiguredValue();
        // Build some query
        SqlQuery query = new SqlQuery("SELECT date(time_start, '" + offset + " hour') AS day");

        // Build general query
        query.appendRaw(" FROM event");

        // If we have an Allowed table and are excluding invisible events we need to remove them too
        boolean excludeInvisible =
                (db != null
                        && SqliteDB.tableExists(db, "Allowed")
                        && CONFIG.isScrollCalendarShowAllDaysWithPermission());

        // Always get events with show whats on=true
        query.appendRaw(" WHERE time_start IS NOT NULL AND show_whatson=1");

        // When this option is on and an Allowed table exists, days whose events are all invisible
        // drop out of the list.
        if (excludeInvisible) {
            // Exclude any invisible events
            query.appendRaw(
                    " AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = "
                            + DataObjectStatus.invisible.getColumnValue()
                            + " AND type = 'event')");
        }

        // One row per calendar day, in ascending order. selectCurrentMonth and buildMonthTuples
        // both rely on that order.
        query.appendRaw(" GROUP BY day");
        query.appendRaw(" ORDER BY time_start");

        // Create the loader
        return new SqlCursorLoader(context, query, db.getDatabase());
    }

    /**
     * Return the month associated with the tab index *
     */
    private int monthAt(int idx) {
        // idx is a menu item id, which showMonthMenu sets to the tuple's position in months.
        return months.get(idx).month;
    }

    /**
     * Return the month associated with the day position *
     */
    private int tabForDay(int day) {
        // Returns the month of the last tuple whose firstIndex is at or below day. With tuples
        // (9,0) and (10,3), day 2 gives 9 and day 5 gives 10. With no tuples it returns 0.
        int tab = 0;

        MonthTuple pre = null;
        for (int m = 0; m < months.size(); m++) {
            MonthTuple current = months.get(m);
            if (pre != null && current.firstIndex > day) {
                tab = pre.month;
                break;
            }
            pre = current;
        }

        if (pre != null) {
            tab = pre.month;
        }

        return tab;
    }

    /**
     * Create a month name from the month index *
     */
    private String monthName(Integer month) {
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getMonths();
        return monthNames[month];
    }

    /**
     * Set up the views *
     */
    private void setupViews() {
        // Setup list and pager
        setupPager();

        // Load the top filter strip if configured
        loadTopFilterStrip();
    }

    /**
     * Set up the menu *
     */
    private void showMonthMenu() {
        // Return if no activity
        Activity activity = view.getActivity();
        if (activity == null) {
            return;
        }

        // Without month data there is nothing to list, and the title is left unchanged.
        if (months.size() == 0) {
            return;
        }
        // If there's no selected month default to the month of the selected day
        if (selectedMonth < 0) {
            selectedMonth = tabForDay(selectedDay);
        }

        updateTitle();

        View anchor = view.getTitleView();
        // Create popup menu
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        // Fill popup menu with months
        final Menu menu = popupMenu.getMenu();
        // Each menu item's id and order are set to the tuple's position, which onMonthSelected
        // reads back.
        for (int t = 0; t < months.size(); t++) {
            menu.add(0, t, t, monthName(months.get(t).month));
        }

        // Create popup menu listener
        popupMenu.setOnMenuItemClickListener(this::onMonthSelected);

        // If more than one, show the month selection
        if (months.size() > 1) {
            // A single month gets no popup, because there is nothing else to choose.
            anchor.setOnClickListener((view) -> popupMenu.show());
        }
    }

    /**
     * Apply an update to the ui (runs on the UI thread)
     **/
    private void updateUi() {
        // Order matters here: showMonthMenu takes the month from selectedDay when no month is set,
        // so the day has to be settled first.
        updateSelectedDay();
        showMonthMenu();
    }

    /**
     * Load the top filter strip *
     */
    private void loadTopFilterStrip() {
        // If configured, show the filter strip
        if (CONFIG.isScheduleTabTopFilterEnabled() || CONFIG.isScheduleTopfilterSelectorRolloverEnabled()) {
            // The weak reference keeps the worker from holding the strip after the view goes away.
            final WeakReference<FilterTabStrip> target = new WeakReference<>(view.getTabStrip());
            ThreadManager.getWorker().execute(() -> loadFilterIndex(target));
        }
    }

    /**
     * Ensure the tab adapter is correctly set *
     */
    private void ensureAdapter() {
        // Create adapter if needed and attach to pager
        if (pagerAdapter == null) {
            // The adapter is created once and kept, but it is attached to the pager again on every
            // call.
            pagerAdapter = new DayListPagerAdapter(activity, this);
        }
        // Attach it
        view.getViewPager().setAdapter(pagerAdapter);
    }

    /**
     * Build the array of month tuples for displaying the month names *
     */
    private void buildMonthTuples(final Cursor cursor) {
        // Create formatter and set timezone to configured time
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Runs on a worker thread. It builds new lists and never touches fields; applyMonths swaps
        // them in on the main thread. Each row is a "yyyy-MM-dd" day and is parsed as midnight in
        // the configured zone.
        TimeZone tz = DateUtil.getConfiguredTimeZone();
        format.setTimeZone(tz);

        List<Long> newDayMillis = new ArrayList<>();
        // Create a new month
        List<MonthTuple> newMonthTuples = new ArrayList<>();
        int current = -1;
        int idx = 0;
        while (cursor.moveToNext()) {
            // Get query field
            String dayTime = cursor.getString(0);
            // Convert to date
            try {
                Date date = format.parse(dayTime);
                // Create calendar and roll into local tz our formatter doesn't fix that
                Calendar cal = Calendar.getInstance(tz);
                cal.setTimeInMillis(date.getTime());
                // Get month from calendar
                int month = cal.get(Calendar.MONTH);
                // Only write new tuple if month is different
                if (current != month) {
                    // Create tuple with month and first day index
                    MonthTuple tuple = new MonthTuple(month, idx);
                    // A tuple starts whenever a row's month differs from the previous row's month.
                    newMonthTuples.add(tuple);
                    current = month;
                }
                // Add list of days in millis
                newDayMillis.add(cal.getTimeInMillis());
                // idx moves forward only for rows that parse. That keeps firstIndex in step with
                // positions in newDayMillis.
                idx++;
            } catch (ParseException e) {
                // A row that fails to parse is skipped, not turned into a day.
                Log.verbose("ScheduleController", e.getMessage());
            }
        }

        // Update tabs if month tuples are different
        Util.runOnMainThread(() -> applyMonths(newMonthTuples, newDayMillis));
    }

    /**
     * Handle a month selection = this will move the selected day also *
     */
    private boolean onMonthSelected(MenuItem menuItem) {
        // Jumps the pager to the first day of the chosen month; choosing the month already shown
        // does nothing.
        int menuItemId = menuItem.getItemId();

        // Set the month at menu item
        int month = monthAt(menuItemId);
        // Only on different month
        if (month != selectedMonth) {
            // New month, new month name
            selectedMonth = month;
            updateTitle();

            // Update the current tab and move the pager
            selectedDay = months.get(menuItemId).firstIndex;
            // Select first tab of month
            selectTab(selectedDay);
        }

        // The click is always reported as handled.
        return true;
    }

    /**
     * Insert tabs into tab strip *
     */
    private void populateTabs(TabLayout tabLayout) {
        // Create calendar in the configured timezone
        Calendar calendar = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
        // Create factory
        CalendarSelectorViewFactory factory = new CalendarSelectorViewFactory();
        // Cleanup
        tabLayout.removeAllTabs();

        // Makes one tab per entry in dayMillis, including the -1 show-all entry.
        int height = 0;
        // Iterate days
        for (int d = 0; d < dayMillis.size(); d++) {
            // Create empty tab
            TabLayout.Tab tab = tabLayout.newTab();
            // Day's date time in specific timezone
            calendar.setTimeInMillis(dayMillis.get(d));
            // Get view for the day
            View tabView = factory.createView(calendar);
            if (dayMillis.get(d) == -1) {
                ((TextView) tabView.findViewById(R.id.calendar_day_name)).setText(R.string.schedule_show_all_tab);
                tabView.findViewById(R.id.calendar_day_number).setVisibility(View.GONE);
            }
            // On first tab get the height for the strip
            if (d == 0) {
                // measure(0, 0) measures with no size limit in either direction. The first tab's
                // natural height sets the strip height, so every tab is assumed to be that height.
                tabView.measure(0, 0);
                height = tabView.getMeasuredHeight();
            }
            // Set the view onto the tab
            tab.setCustomView(tabView);
            // Add tab to tab layout
            tabLayout.addTab(tab);
        }
        // Adapt height
        if (height > 0) {
            tabLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Configure and show the tabs *
     */
    private void showTabs(TabLayout tabLayout) {
        // This is posted from setupPager so the tabs have been laid out before the overflow check
        // runs.
        configureTabLayout();
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Load the next filter and scrollable *
     */
    private void loadFilterIndex(final WeakReference<FilterTabStrip> ref) {
        // Don't load the filter index if filters are disabled
        if (!TopFilter.isDisabled()) {
            // Get the index
            long selected = filters.getTopFilter();
            // Get filter ids to show
            long[] filterIds = TopFilter.getFilterIds(true);

            // Find current index
            int currentIndex = 0;

            // If several ids match, the last one wins; if the selected filter is not in the list,
            // the strip starts at 0.
            for (int t = 0; t < filterIds.length; t++) {
                if (filterIds[t] == selected) {
                    currentIndex = t;
                }
            }

            final int finalCurrentIndex = currentIndex;
            // Apply on UI thread
            Util.runOnMainThread(() -> applyFilterStrip(ref, finalCurrentIndex));
        }
    }

    /**
     * Configure the tab layout with current config *
     */
    private void configureTabLayout() {
        // Get layout from view
        TabLayout layout = view.getTabLayout();
        // Only reconfigure tab layout if not overflowing  otherwise it can move tabs to wrong location
        if (!TabLayoutUtil.isOverflowing(layout)) {
            // Setup for fixed items for equal spacing
            layout.setTabMode(TabLayout.MODE_FIXED);
            layout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
    }

    /**
     * Notify listeners of filter change *
     */
    private void onFilterChanged(long filterId, int position) {
        // Posting the filters reaches onNewScheduleFilters while this controller is registered on
        // the bus, and that reloads every registered day.
        filters.setTopFilter(filterId, false);
        BusProvider.post(filters);
    }

    /**
     * Apply the filters UI changes to the current strip *
     */
    private void applyFilterStrip(WeakReference<FilterTabStrip> ref, int currentIndex) {
        // Dereference the reference
        FilterTabStrip strip = ref.get();
        // The strip may be gone by the time this runs on the main thread, in which case nothing is
        // applied.
        if (strip != null) {
            // Make strip visible and apply on click handler to filter
            strip.setVisibility(View.VISIBLE);
            strip.setOnFilterChangeListener(this::onFilterChanged);
            strip.setCurrentItem(currentIndex);
        }
    }

    /**
     * Apply months tuples to the UI thread *
     */
    private void applyMonths(List<MonthTuple> newMonthTuples, List<Long> newDayMillis) {

        // Both lists are compared by value, so redelivering the same days leaves the tabs and
        // pager as they are.
        if (!newMonthTuples.equals(months) || !newDayMillis.equals(dayMillis)) {
            // Apply the new tuples and millis
            months = newMonthTuples;
            dayMillis = newDayMillis;
            // Rebuild tabs
            rebuildTabs();
        }
    }

    /**
     * Called when the a new page is selected *
     */
    protected void onDaySelected(int position) {

        // Runs after a page settles, so the month title follows swipes as well as tab taps.
        BusProvider.post(new DaySelected(position));

        // Handle day selection
        // Sync up the pager
        view.getViewPager().setCurrentItem(position);

        // Get month for tab
        selectedMonth = tabForDay(position);
        // Update current day
        selectedDay = position;
        // Update Month
        updateTitle();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Check if this is an event loader with adapter only
        if (loader.getId() != 1122) {
            // The day list loader has no adapter, so only day loaders release their cursor here.
            int loaderId = loader.getId();
            // Remove adapter
            WeakReference<RowAdapter> cref = rowAdapters.get(loaderId);
            if (cref != null) {
                RowAdapter adapter = cref.get();
                if (adapter != null) {
                    adapter.changeCursor(null);
                } else // Not holding onto weak reference any more
                {
                    rowAdapters.remove(loaderId);
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Day scanning is skipped once the activity is gone, so no tabs are built for a dead
        // screen.
        if (loader.getId() == 1122) {
            // Only update if the activity exists
            if (view.getActivity() != null) {
                // Scan the days on a different thread
                scanDays(data);
            }
        } else {
            // It's a loader for a row adapter
            deliverCursor(loader.getId(), data);
        }
    }

    /**
     * Handle a menu item selection, toggling the filter drawer for the filter action *
     */
    public void onDrawerToggle(MenuItem item) {
        // 234 is the id addFilterMenuItem gives the filter action.
        if (item.getItemId() == 234) {
            BusProvider.post(new DrawerOpenRequest(Gravity.END, DrawerOpenRequest.RequestType.toggle));
        }
    }

    /**
     * Override for persisting activity state
     * Save current Schedule activity filter state
     **/
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the current TopFilter
        outState.putSerializable("top_filter", filters);
        // Save the last day visited in the pager
        outState.putInt("state_last_selected_day", selectedDay);
        // Save the last event position
        outState.putInt("state_last_event", lastVisibleEvent);
    }

    /**
     * Refresh the pager with current values, returning to previous page  otherwise *
     */
    void refreshPager() {
        ViewPager pager = view.getViewPager();
        int currentPage = pager.getCurrentItem();
        // The page is read first and set again afterwards, so re-attaching the adapter rebuilds
        // the pages without losing the user's place.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Loader<Cursor> loader;
        // Loader id 1122 loads the list of days, any other id is a day position
        if (i != 1122) {
            // Any id other than 1122 is treated as a day position and has to be a valid index into
            // dayMillis.
            loader = createEventLoader(i);
        } else {
            loader = createDayLoader();
        }

        return loader;
    }

    /**
     * Return the millis value at position *
     */
    public long dayMillisAt(int position) {
        // Returns -1 at the show-all position.
        return dayMillis.get(position);
    }

    /**
     * Create an event list loader
     *
     * @param day The day position
     * @return The loader for the day's events
     */
    protected Loader<Cursor> createEventLoader(int day) {
        // Use this event list
        long millis = dayMillis.get(day);

        // Create query
        EventsQueryBuilder queryBuilder = filters.createQueryBuilder(millis);

        // The day is an index into dayMillis, so the day list has to be loaded before any day
        // loader is created.
        queryBuilder.setSkipChildLinks(nav != null && nav.isIncludeAll());
        // Get loader from query builder
        return queryBuilder.newCursorLoader();
    }

    /**
     * Register a row adapter associated with a day *
     */
    public void registerRowAdapter(RowAdapter adapter, int day) {
        // A new adapter for the same day replaces the old one. restartLoader, not initLoader,
        // makes sure the new adapter gets a fresh cursor.
        rowAdapters.put(day, new WeakReference<>(adapter));
        // Start the loader for the row adapter, loader ids map to the day
        loaderManager.restartLoader(day, null, this);
    }

    /**
     * Method for applying nav item day
     **/
    protected void applyNavDay() {
        if (nav != null) {
            // Get category if we have one
            Long navDay = MathUtil.parseLongOrDefault(nav.getCategory(), null);
            // A category that is not numeric is ignored.
            if (navDay != null) {
                filters.setCategory(navDay);
            }
        }
    }

    /**
     * Subscribe -get updates from filter fragment and requery *
     */
    @Subscribe
    public void onNewScheduleFilters(final ScheduleFilters newFilters) {

        // The new filters replace the old ones completely; every registered day is then queried
        // again with them.
        this.filters = newFilters;
        // Show loading
        view.showLoading();
        // Restart the loaders
        restartLoaders();
    }

    /**
     * Reload the calendar *
     */
    public void reload() {
        // Ensure adapter is attached
        ensureAdapter();
        // Update the number of pages
        pagerAdapter.setPageCount(dayMillis.size());

        // Reload days or rebuild tabs
        if (dayMillis.isEmpty()) {
            // With no days yet, the day list is loaded first. Tabs are then built through
            // onLoadFinished, scanDays and applyMonths.
            loaderManager.restartLoader(1122, null, this);
        } else {
            // Rebuild tab and pager
            rebuildTabs();
        }
    }

    /**
     * Set up the pager with tabs
     */
    public void setupPager() {
        TabLayout tabLayout = view.getTabLayout();
        // A rebuild replaces the listeners that the last setup added
        view.getViewPager().clearOnPageChangeListeners();

        if (tabLayout != null) {
            tabLayout.clearOnTabSelectedListeners();
            // Populate tabs with days
            populateTabs(tabLayout);

            // Set tab layout change listener
            view.getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // Two listeners, one on each side, keep the tabs and the pager in step in both
            // directions.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(view.getViewPager()));
            // Select current
            if (selectedDay > -1) {
                // A day restored from saved state is shown once the tabs exist.
                selectTab(selectedDay);
            }
            // Tabs can be delayed on load
            tabLayout.post(() -> showTabs(tabLayout));
        }
        // Attach listener to pager
        view.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Only the settled page is handled, so drags that return to the same page post
            // nothing.
            @Override
            public void onPageSelected(int i) {
                // Handle selection after tab has settled
                ScheduleController.this.onDaySelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Ignored -only process scroll settled
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Ignored -only process scroll settled
            }
        });
    }

    /**
     * Create a row adapter  this may be (but not necessarily) based on a cursor adapter*
     */
    public RowAdapter createRowAdapter(int day) {
        // For schedule views we use the event adapter
        EventAdapter adapter =
                Product.getInstance().createEventAdapter((FragmentActivity) activity, null, eventClickListener);

        // Configure name index sections
        adapter.setSectionByName(CONFIG.isScheduleEnableNameIndexSections());

        return adapter;
    }

    @Override
    public void onStart() {
        // Registration on the bus here is paired with unregistration in onStop.
        BusProvider.register(this);
        if (pagerAdapter != null) {
            pagerAdapter.resumeAll();
        }
    }

    @Override
    public void onStop() {
        BusProvider.unregister(this);
        if (pagerAdapter != null) {
            pagerAdapter.pauseAll();
        }
    }

    // Remembers the first visible row of the day on screen so that deliverCursor can scroll back
    // to it. This assumes reload has already created pagerAdapter.
    @Override
    public void onPause() {
        // Get currently displayed pager day
        AzimovAdListView listView = pagerAdapter.getViewAt(selectedDay);
        // If valid and has an adapter
        if (listView != null && listView.getAdapter() != null) {
            // Save the last visible event position on pause
            lastVisibleEvent = listView.getFirstVisiblePosition();
        }
    }

    // Values saved under "top_filter", "state_last_selected_day" and "state_last_event" come back
    // here. A restored day of 0 or more stops the closest-day selection.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recover data saved from last instance
        if (savedInstanceState != null) {
            // Check we have a top filter selected
            if (savedInstanceState.containsKey("top_filter")) {
                // Assume the filter is of type ScheduleFilters because that's what we put in
                filters = (ScheduleFilters) savedInstanceState.getSerializable("top_filter");
            }
            // Get cached values  -if not available default to -1
            selectedDay = savedInstanceState.getInt("state_last_selected_day", -1);
            lastVisibleEvent = savedInstanceState.getInt("state_last_event", -1);
        }
    }

    /**
     * Add the filter action to the menu *
     */
    public Menu addFilterMenuItem(Menu menu) {
        // Don't show in menu if you can't filter
        if (ScheduleFilter_F.shouldShowFilters(context)) {
            // Update drawer layout icon according to filters status
            boolean filterHasValues = filters.hasValues();
            // The label text and the icon both change depending on whether any filter is set.
            String selectText =
                    context.getString(
                                    filterHasValues
                                            ? R.string.ACTION_TOP_FILTER_ACTIVE_TEXT
                                            : R.string.ACTION_TOP_FILTER_TEXT)
                            .toUpperCase();
            // Add the filter action
            MenuItem drawerAction = menu.add(0, 234, 0, selectText);

            // Create an icon version
            Drawable actionIcon =
                    ContextCompat.getDrawable(
                            context,
                            filterHasValues
                                    ? R.drawable.ic_filter_active_24dp
                                    : R.drawable.ic_filter_inactive_24dp);
            if (actionIcon != null) {
                // mutate() keeps later changes to this icon from affecting other users of the same
                // drawable resource.
                actionIcon = actionIcon.mutate();
            }

            // Create a custom text view
            TextView textView = new AzimovTextView(context, Typeface.BOLD);
            // Pad the view
            int padding = Util.dpToPx(6);
            textView.setPadding(padding, padding, padding, padding);
            // Expected small text size
            textView.setTextSize(12);
            // Set the background color
            textView.setBackgroundColor(Theme.getColor(Controller.getAppContext(), R.color.filter_action_background));
            // Set text or icon too
            if (CONFIG.isScheduleShowFilterIcon()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(actionIcon, null, null, null);
                textView.setContentDescription(selectText);
            } else {
                textView.setText(selectText);
                // Make sure text is theme color
                int colorResId = filterHasValues ? R.color.light_text : R.color.muted_text;
                textView.setTextColor(Theme.getColor(context, colorResId));
                textView.setGravity(Gravity.CENTER);
            }

            // Make clickable
            textView.setOnClickListener((v) -> BusProvider.post(new DrawerOpenRequest(Gravity.END, DrawerOpenRequest.RequestType.toggle)));

            // With a custom action view, taps go to that view rather than the menu item. That is
            // why the text view posts the same drawer toggle that onDrawerToggle posts for id 234.
            drawerAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Set the custom action view
            drawerAction.setActionView(textView);
        }
        return menu;
    }
}
