package com.selbero.azimov.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.CategoryAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.ScheduleView;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.TimeFilter;
import com.selbero.azimov.otto.ScheduleFilters;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

/**
 * The schedule controller for showing a list of categories and drilling into events
 */
public class ScheduleCategoryController extends ScheduleController implements LifeCycleObserver {

    // Category identifier
    private long categoryId = -1;

    // Dataset
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Stack<Long>> pageStacks = new HashMap<>();

    /**
     * Default constructor
     *
     * @param fragment Fragment associated with this controller.
     * @param nav      Nav associated with this controller.
     */
    public ScheduleCategoryController(ScheduleView fragment, Nav nav) {
        super(fragment, nav);

        // Set category identifier
        if (nav != null) {
            String category = nav.getCategory();
            if (Util.isNotEmpty(category)) {
                try {
                    // A category that is not a whole number leaves categoryId at -1, the value
                    // peekCategory falls back to.
                    categoryId = Long.parseLong(category);
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    /**
     * Push a category onto the stack
     *
     * @param category to add
     */
    private void pushCategory(final long category, int num) {

        // Get or create stack
        Stack<Long> stack = pageStacks.get(num);
        // Each pager item keeps its own drill-down path, keyed by its index.
        if (stack == null || stack.isEmpty()) {
            stack = new Stack<>();
            pageStacks.put(num, stack);
        }

        // Push on stack
        stack.push(category);

        // Configure
        refreshPager();
    }

    /**
     * Retrieves the last category
     *
     * @return last category or the nav's category for none
     */
    private long peekCategory(int num) {
        Stack<Long> stack = pageStacks.get(num);
        if (stack == null || stack.isEmpty()) {
            // No drill-down on this page means the nav's category, which is -1 when the nav gave
            // none.
            return categoryId;
        }

        // Peek
        return stack.peek();
    }

    /**
     * Computes the best day time range for displaying categories over the given day, respects any selected
     * specific times.
     *
     * @param day the index of the day for which the times should be computed
     * @return the time range as a pair of start and end.
     */
    private Pair<String, String> getDayTimeRange(final Context c, final int day) {
        // Get day
        final long dayMillis = this.dayMillis.get(day);

        // Get time zone
        TimeZone tz = DateUtil.getConfiguredTimeZone();

        // Create
        Calendar calendarStart = Calendar.getInstance(tz);
        calendarStart.setTimeInMillis(dayMillis);

        Calendar calendarEnd = Calendar.getInstance(tz);
        calendarEnd.setTimeInMillis(dayMillis);

        // Get range for hours
        int start = TimeFilter.getStartTime();
        int end = TimeFilter.getEndTime();

        // Configure the start and end hours
        calendarStart.set(Calendar.HOUR_OF_DAY, start);
        // Only the hour is changed. The start keeps the minutes and seconds of dayMillis, and the
        // end gets minute 59.
        calendarEnd.set(Calendar.HOUR_OF_DAY, end);

        // Arrange end of day correctly
        calendarEnd.set(Calendar.MINUTE, 59);

        // Shift the range to the next day when the start hour is below the configured value,
        // or only the end when the range wraps past midnight.
        if (start < DateUtil.getConfiguredValue()) {
            // Example: start 9 and end 17, with start at or above the configured value, give 09:xx
            // to 17:59 on the same day. Start 22 and end 3 move only the end, giving 22:xx to
            // 03:59 the next day. A start below the configured value moves both bounds one day
            // forward.
            calendarStart.add(Calendar.DATE, 1);
            calendarEnd.add(Calendar.DATE, 1);
        } else if (end < start) {
            calendarEnd.add(Calendar.DATE, 1);
        }

        // Convert
        String startUtc = DateUtil.formatUtcDateTime(calendarStart.getTime());
        // These strings are compared as text against e.time_start, so they must share that
        // column's format.
        String endUtc = DateUtil.formatUtcDateTime(calendarEnd.getTime());

        // Return as UTC times
        return new Pair<>(startUtc, endUtc);
    }

    /**
     * Creates a loader that fetches the events that are found in the given category or its sub-categories.
     *
     * @param context    context to use
     * @param fromDate   from date
     * @param category   category to load
     * @param isUserData the type of events to be loaded -- public events or user-data events
     * @param day        the number of the day for which event categories should be shown.
     * @return Loader with the events that match the criteria (category and dates)
     */
    private SqlCursorLoader createEventsLoader(Context context, long fromDate, long category, boolean isUserData, int day) {
        // Get events
        String categories = TextUtils.join(",", filters.getCategoryIds());

        // Fetch the category events for a given day -- the category event links don't directly
        // have the date. Therefore, we need to use a join against the event table to ensure
        // that only event categories that match the given day are displayed.
        String daySpecificCategoriesQuery = "";
        // A dayMillis of -1 marks the all-days page, which gets no join and so no date
        // restriction.
        boolean isAllDayView = dayMillis.get(day) == -1L;
        if (!isAllDayView) {
            Pair<String, String> dayTimeRange = getDayTimeRange(context, day);
            daySpecificCategoriesQuery = " JOIN event e ON (e.serial = links.event)    AND e.time_start  >= '" + dayTimeRange.first + "' AND e.time_start < '" + dayTimeRange.second + "'";
        }

        return EventCategory.loadCategoriesForList(context, fromDate, category, categories, isUserData, daySpecificCategoriesQuery);
    }

    /**
     * Pop a category from the stack
     */
    private boolean popCategory() {
        // Pop top category from stack, store it
        ViewPager pager = view.getViewPager();
        // Without a pager there is nothing to pop, and the back press falls through to the default
        // handling.
        if (pager == null) return false;
        int num = pager.getCurrentItem();

        Stack<Long> stack = pageStacks.get(num);
        if (stack == null || stack.isEmpty()) return false;

        // Top category is removed
        stack.pop();

        // Refresh view pager
        refreshPager();

        return true;
    }

    /**
     * Triggers when a category is clicked
     *
     * @param v category selected
     */
    private void onCategoryClicked(int num, View v) {
        // The tag must hold a numeric category id; Long.parseLong throws otherwise.
        pushCategory(Long.parseLong(v.getTag().toString()), num);
    }

    /**
     * Determines if the current category has events.
     *
     * @param num the number of the day for which the category must have events
     * @return true when events are found on the selected day, false otherwise.
     */
    private boolean hasCategoryEvents(int num) {
        // Detect changes in category - we need to fetch the latest category item
        long category = peekCategory(num);

        // Query for events
        int count;
        // The query runs synchronously on the calling thread. try-with-resources closes the
        // cursor, and a null cursor counts as zero.
        try (Cursor cursor = createEventsLoader(context, filters.getTopFilter(), category, false, num).loadInBackground()) {
            count = cursor != null ? cursor.getCount() : 0;
        }
        // Category -1 never counts as having events, even when rows were found, so the plain event
        // list is used for it.
        return (category != -1) && count >= 1;
    }

    @Override
    protected void applyNavDay() {
        // No-op
    }


    @Override
    protected void onDaySelected(int num) {
        super.onDaySelected(num);
    }


    @Override
    protected Loader<Cursor> createEventLoader(int num) {
        // Use category loader given number of events
        if (hasCategoryEvents(num)) {
            return createEventsLoader(
                    context,
                    filters.getTopFilter(),
                    peekCategory(num),
                    !CONFIG.isCategoryListHideAllCell(),
                    num
            );
        } else {
            // Default controller
            ScheduleFilters af = this.filters.clone();

            // Peek for category in place
            long category = categoryId;
            // Walks from the top of the stack down to the first entry other than -1, falling back
            // to the nav's category.
            Stack<Long> stack = pageStacks.get(num);
            if (stack != null && !stack.isEmpty()) {
                // Get top non-all-events category item
                for (int i = stack.size() - 1; i >= 0; i--) {
                    long current = stack.get(i);
                    if (current != -1) {
                        category = current;
                        break;
                    }
                }
            }

            af.setCategory(category);

            // Build query
            EventsQueryBuilder qb = af.createQueryBuilder(dayMillis.get(num));
            // Child events are included only when the nav asks for them.
            qb.setSkipChildLinks(!(nav != null && nav.isShowChildEvents()));
            return qb.newCursorLoader();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first undoes one drill-down on the current page. Only when its stack is empty does
        // the default back handling run.
        if (popCategory()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    @Subscribe
    public void onNewScheduleFilters(ScheduleFilters event) {
        // Refresh category fragments
        super.onNewScheduleFilters(event);
    }

    @Override
    public RowAdapter createRowAdapter(int num) {
        // This uses the same test as createEventLoader, so the adapter type matches the loader.
        // The count query runs again on each call.
        if (hasCategoryEvents(num)) {
            return new CategoryAdapter(activity, null, v -> onCategoryClicked(num, v), "event");
        }

        // Fall back to event adapter
        return super.createRowAdapter(num);
    }
}
