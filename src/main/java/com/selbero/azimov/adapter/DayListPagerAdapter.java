package com.selbero.azimov.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.view.GravityCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.ScheduleController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.ScheduleListView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

public class DayListPagerAdapter extends PagerAdapter {
    /**
     * The Activity
     */
    private Activity activity;

    /**
     * Calendar representation of the current day
     */
    private final Calendar today;

    /**
     * The controller for queries
     */
    private final WeakReference<ScheduleController> controllerRef;

    /**
     * The number of pages to be displayed by the pager
     */
    private int pageCount = 0;

    /**
     * View recycler
     */
    private Stack<View> recycledViews = new Stack<>();

    /**
     * The view at a given position in the pager
     */
    private HashMap<Integer, ScheduleListView> viewsByPosition;

    /**
     * The position in the adapter that shows today, or -1 until it has been found
     */
    private int todayPosition = -1;

    /**
     * A reference to the view that displays today
     */
    private WeakReference<ScheduleListView> todayView;

    /**
     * Standard constructor
     */
    public DayListPagerAdapter(Activity activity, ScheduleController controller) {
        // The map keys are pager positions; it holds only pages that are currently instantiated
        // and bound.
        super();
        viewsByPosition = new HashMap<>();
        this.activity = activity;
        controllerRef = new WeakReference<>(controller);

        // shift "today" back by the hour at which a day starts
        today = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
        today.add(Calendar.HOUR_OF_DAY, -DateUtil.getConfiguredValue());
    }

    /**
     * Bind the page view to the day at the given position
     */
    private void bindPage(View view, int position) {
        // The position tag lets a list be matched back to its page.
        ScheduleListView scheduleList = view.findViewById(R.id.y3);
        scheduleList.setTag(position);

        // A new empty view is inflated on every bind, including for recycled pages.
        addEmptyView(scheduleList);

        ScheduleController controller = getController();
        // Without a controller the page gets no adapter and is not tracked in viewsByPosition, so
        // pause, resume and selection skip it.
        if (controller != null) {
            RowAdapter adapter = controller.createRowAdapter(position);

            scheduleList.setAdapter(adapter);

            scheduleList.setAdCategory("events");
            scheduleList.setAdsEnabled(false);

            viewsByPosition.put(position, scheduleList);
            // Today's position is searched only until the first page that matches, and is then
            // kept.
            if (todayPosition < 0) {
                // The day millis are not shifted by the day start hour; only today is shifted.
                Calendar nextDate = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
                nextDate.setTimeInMillis(controller.dayMillisAt(position));

                if (isToday(nextDate)) {
                    todayPosition = position;
                    todayView = new WeakReference<>(scheduleList);
                }
            } else if (todayPosition == position) {
                todayView = new WeakReference<>(scheduleList);
            }

            // Runs after the adapter is set on the list and the page is registered.
            controller.registerRowAdapter(adapter, position);
        }
    }

    /**
     * Determine whether the given calendar represents today
     */
    private boolean isToday(Calendar calendar) {
        // Compares calendar fields, each in its own calendar's time zone, so both calendars must
        // use DateUtil's zone.
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            if (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the position of the first event whose start is closest to the current time.
     *
     * @param cursor cursor to the events in the current day
     * @return the position of the closest event, or -1 if the cursor is null or has no start time column
     */
    private int getClosestPositionToTime(Cursor cursor) {
        if (cursor == null) {
            return -1;
        }

        // Returns -1 when there is no cursor or no "time_start" column. Otherwise returns a row
        // index, 0 if no start time parses.
        int startColumnId = -1;

        try {
            startColumnId = cursor.getColumnIndexOrThrow("time_start");
        } catch (Exception e) {
            Log.verbose("DayListPagerAdapter", "Error in getClosestPositionToTime");
            return -1;
        }

        long currentTimeMillis = DateUtil.now().getTime();

        long currentDelta = Long.MAX_VALUE;

        // The offset advances on every row, including skipped ones, so it stays equal to the list
        // row index.
        int positionOffset = 0;
        int closestPosition = 0;

        // This leaves the cursor after the last row; callers must not rely on its prior position.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); positionOffset++, cursor.moveToNext()) {
            String timeStart = cursor.getString(startColumnId);

            Date start = DateUtil.parseUtcDateTime(timeStart);
            if (start == null) {
                continue;
            }

            // walk through the cursor and find the closest time to now
            if (currentDelta > Math.abs(start.getTime() - currentTimeMillis)) {
                currentDelta = Math.abs(start.getTime() - currentTimeMillis);

                closestPosition = positionOffset;
            }
        }

        return closestPosition;
    }

    /**
     * Get the Events ScheduleController
     */
    private ScheduleController getController() {
        return controllerRef.get();
    }

    /**
     * Create and add an empty view to the list view; its button opens the end drawer
     */
    private void addEmptyView(AzimovAdListView listView) {
        View emptyView = LayoutInflater.from(Controller.getContext()).inflate(R.layout.T, listView, false);

        listView.setEmptyView(emptyView);

        ((Button) emptyView.findViewById(R.id.V)).setOnClickListener(
                v -> BusProvider.post(
                        new DrawerOpenRequest(
                                GravityCompat.END,
                                DrawerOpenRequest.RequestType.open)));
    }

    /**
     * Pause all active list views
     */
    public void pauseAll() {
        // Only pages that are currently bound are paused; destroyed pages were removed from the
        // map.
        for (ScheduleListView view : viewsByPosition.values()) {
            view.pause();
        }
    }

    /**
     * Resume all active lists views
     */
    public void resumeAll() {
        for (ScheduleListView view : viewsByPosition.values()) {
            view.resume();
        }
    }

    /**
     * Select a row in the list shown at the given adapter position.
     *
     * @param position this is the Adapter-level position in the Schedule not the position as it may appear in a list
     * @param eventId the value handed to the list, ignored unless positive
     */
    public void setPositionCount(int position, int eventId) {
        ScheduleListView scheduleList = viewsByPosition.get(position);

        // Nothing happens if the page is not bound or eventId is zero or negative.
        if (scheduleList != null && eventId > 0) {
            scheduleList.selectPosition(eventId);
        }
    }

    /**
     * When the cursor of today's page changes, select the event closest to the current time.
     *
     * @param position the position in the adapter that was updated
     */
    public void updateCursor(int position, Cursor cursor) {
        // Only today's page auto-selects; todayView is set whenever todayPosition matches.
        if (position == todayPosition) {
            int closestPositionForCurrentTime = getClosestPositionToTime(cursor);

            ScheduleListView scheduleList = todayView.get();
            // A result of 0 (the first row, or no parsable start) leaves the selection as it is.
            if (scheduleList != null && closestPositionForCurrentTime > 0) {
                scheduleList.selectPosition(closestPositionForCurrentTime);
            }
        }
    }

    /**
     * Set the page count
     *
     * @param pageCount the number of pages the pager should have
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // getItemPosition is not overridden, so existing pages are not rebound, only the count
        // changes.
        notifyDataSetChanged();
    }

    /**
     * Remove the page view at the given position and keep it for reuse
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;

        container.removeView(view);
        // The view is recycled rather than discarded. instantiateItem reuses it and bindPage
        // rebinds it fully.
        viewsByPosition.remove(position);
        if (position == todayPosition) {
            todayView.clear();
        }
        recycledViews.add(view);
    }

    /**
     * Get the number of pages to display
     */
    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * The page title is just the position as a number.
     *
     * @param position the aggregate position
     * @return title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // For example, position 3 gives the title "3".
        return "" + position;
    }

    /**
     * Initialize the pager item at the given position
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;

        // Recycled views are reused last in, first out.
        if (recycledViews.isEmpty()) {
            view = LayoutInflater.from(activity).inflate(R.layout.g, container, false);
        } else {
            view = recycledViews.pop();
        }

        bindPage(view, position);
        container.addView(view);

        return view;
    }

    /**
     * Get the view at a given position
     */
    public ScheduleListView getViewAt(int position) {
        return viewsByPosition.get(position);
    }

    /**
     * Return whether the given page view is the given object.
     *
     * @param view the page view
     * @param object the object returned by instantiateItem
     * @return true if both are the same instance, false otherwise
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }
}
