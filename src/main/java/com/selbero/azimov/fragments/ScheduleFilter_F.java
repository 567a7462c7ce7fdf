/*
 * Builds a filter screen as one list made from a MergeAdapter. It can hold top-filter choices, an
 * expand/collapse row, and, once expanded (or when there is no top-filter section), a time range
 * slider, a friends-only switch, price tabs and a category tree the user can drill into and tick.
 * Every user change edits the shared ScheduleFilters object, then publishFilters refreshes the
 * clear button and posts that object on the event bus. Two cursor loaders fill the top-filter and
 * category adapters in the background; the list is swapped for a progress view until a load
 * finishes. The fields selectedCategoryId and expanded decide which sections loadContent adds, and
 * changing either one rebuilds the whole list.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryFilterAdapter;
import com.selbero.azimov.adapter.TopFilterAdapter;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.Price;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TimeFilter;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.ScheduleFilters;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovListView;
import com.selbero.azimov.view.AzimovSwitch;
import com.selbero.azimov.view.HorizontalTabsView;
import com.selbero.azimov.view.RangeSeekBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class ScheduleFilter_F extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ScheduleFilter_F";

    /**
     * Loader ids that onCreateLoader, onLoadFinished and onLoaderReset switch on to tell the two
     * cursors apart.
     */
    private static final int LOADER_TOP_FILTER = 0;
    private static final int LOADER_CATEGORIES = 1;

    private TopFilterAdapter topFilterAdapter;
    private CategoryFilterAdapter categoryFilterAdapter;
    /**
     * Created fresh in onViewCreated and replaced as a whole by onNewScheduleFilters; every
     * section's listeners edit this object before it is published.
     */
    private ScheduleFilters filters;

    /**
     * The selected category
     */
    private long selectedCategoryId = -1;

    /**
     * Whether the user has expanded this view to show all the filters
     */
    private boolean expanded;

    /**
     * True when at least one section besides the top filter would be shown; loadContent uses this
     * to decide whether an expand row is worth adding.
     */
    private static boolean hasSections(Context gc) {
        return showsPriceSection() || showsTimeSection() || showsCategorySection(gc) || showsFriendsSection();
    }

    /**
     * True when the top-filter section or any other section is enabled, so a caller can tell
     * whether this screen has anything to show.
     */
    public static boolean shouldShowFilters(Context gc) {
        return showsTopFilterSection() || hasSections(gc);
    }

    /**
     * The label and icon reflect the current expanded state; a click flips the flag and rebuilds
     * the list, so the row is inflated again showing the opposite state.
     */
    private void addExpandRow(MergeAdapter adapter) {
        View expandRow = View.inflate(getContext(), R.layout.expand_filters_row, null);
        TextView label = expandRow.findViewById(R.id.expand_filter_text);
        ImageView icon = expandRow.findViewById(R.id.expand_filter_icon);

        if (expanded) {
            label.setText(getString(R.string.screen_filter_hide));
            icon.setImageResource(R.drawable.ic_action_collapse);
        } else {
            label.setText(getString(R.string.screen_filter_expand));
            icon.setImageResource(R.drawable.ic_action_expand);
        }

        expandRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;

                loadContent();
            }
        });

        // The true flag marks the row as enabled so it takes clicks; headers and spacers elsewhere
        // are added without it.
        adapter.addView(expandRow, true);
    }

    /**
     * A null header row means the top level, where there is no toggle-all row, so nothing happens.
     * The row counts as checked when the filters contain every leaf id: leaves {4,5} with filters
     * {4,5,9} give checked, with {4} unchecked. The content description names the action the next
     * tap would perform.
     */
    private void updateCheckState(View headerRow, Set<Long> currentIds) {
        if (headerRow != null) {
            Boolean isChecked = filters.containsAll(currentIds);

            View check = headerRow.findViewById(R.id.show_check);
            check.setSelected(isChecked);
            check.setContentDescription(getString(isChecked ? R.string.a11y_filters_check_remove_all : R.string.a11y_filters_check_add_all));
        }
    }


    /**
     * The back button is shown only while drilled into a category. A click moves to the parent
     * returned by EventCategory: at 12 with parent 3 it goes to 3; at 3 with parent 0 it goes to
     * -1, the top level.
     */
    private void updateBackButton() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        View back = rootView.findViewById(R.id.back_category);
        if (isCategorySelected()) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long parentId = EventCategory.getCategoryLongById(selectedCategoryId);

                    if (parentId == 0) {
                        selectedCategoryId = -1L; // Go back to normal view
                    } else {
                        selectedCategoryId = parentId;
                    }

                    loadContent();
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }
    }

    private void addCategorySection(MergeAdapter adapter) {
        // At the top level the header uses the generic categories title; when drilled in it shows
        // the selected category's name.
        String singularTitle = !isCategorySelected() ? SEMANTICS.filterScreenCategories() : EventCategory.getCategoryStringById(selectedCategoryId);

        ViewUtil.MakeSectionHeaderItem headerItem = ViewUtil.MakeSectionHeaderItem.fromText(getActivity(), singularTitle);
        headerItem.setIdPrefix("schedule_filter_");
        adapter.addView(headerItem.build());

        // Leaf ids below the current category; the toggle-all row, the check state and the
        // selected count all work on this set.
        final Set<Long> currentIds = new EventCategory(selectedCategoryId).getLeafCategories(getContext());

        View headerRow = null;
        final boolean isCategorySelected = isCategorySelected();
        // The toggle-all row exists only when drilled into a category, so headerRow stays null at
        // the top level.
        if (isCategorySelected) {
            // Add the Toggle All checkbox row
            headerRow = LayoutInflater.from(getActivity()).inflate(R.layout.category_filter_row, null, false);
            View color = headerRow.findViewById(R.id.row_color);
            color.setVisibility(View.GONE);

            ImageView check = headerRow.findViewById(R.id.show_check);
            check.setImageDrawable(Theme.getDrawableById(getContext(), R.drawable.ic_action_check_all));

            TextView category = headerRow.findViewById(R.id.row_category_name);
            category.setText(R.string.filters_all_categories);

            View eventCount = headerRow.findViewById(R.id.row_event_count);
            eventCount.setVisibility(View.GONE);

            View contentDescription = headerRow.findViewById(R.id.row_content_description);
            contentDescription.setVisibility(View.GONE);

            updateCheckState(headerRow, currentIds);

            headerRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View check = v.findViewById(R.id.show_check);
                    boolean isChecked = !check.isSelected();
                    check.setSelected(isChecked);
                    check.setContentDescription(getString(isChecked ? R.string.a11y_filters_check_remove_all : R.string.a11y_filters_check_add_all));

                    // Ticking toggle-all adds every leaf id at once, and unticking removes them
                    // all.
                    if (isChecked) {
                        filters.addCategories(currentIds);
                    } else {
                        filters.removeCategories(currentIds);
                    }

                    publishFilters();
                }
            });
            adapter.addView(headerRow, true);
        }

        // Copied to a final local so the row listener below can reach it; while null,
        // updateCheckState does nothing.
        final View finalHeaderRow = headerRow;
        categoryFilterAdapter = new CategoryFilterAdapter(getContext(), "event", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Object tag = v.getTag();

                // Only rows tagged with a Long category id act on the click; any other tag is
                // ignored.
                if (tag == null || !(tag instanceof Long)) {
                    return;
                }

                long categoryId = (long) tag;

                View showCheck = v.findViewById(R.id.Y);

                // If the checkbox is visible then the user has tapped that (filter), otherwise just tapped the row itself (drill in)
                if (showCheck.getVisibility() == View.VISIBLE) {
                    boolean isChecked = !showCheck.isSelected();
                    showCheck.setSelected(isChecked);
                    showCheck.setContentDescription(getString(isChecked ? R.string.a11y_filters_check_remove_all : R.string.a11y_filters_check_add_all));

                    if (isChecked) {
                        filters.addCategory(categoryId);
                    } else {
                        filters.removeCategory(categoryId);
                    }

                    publishFilters();

                    // Changing one child can complete or break the full set, so the toggle-all row
                    // is recomputed from the filters.
                    updateCheckState(finalHeaderRow, currentIds);

                    // Hide or show selected category count
                    updateSelectedCount(currentIds);

                    updateClearButton();
                } else {
                    // Drill in
                    selectedCategoryId = categoryId;

                    loadContent();
                }
            }
        }, filters.getCategoryIds());

        // The left action button doubles as the selected-count label (see updateSelectedCount); it
        // takes the theme's resolved color, and keeps its own color if none resolves.
        View rootView = getView();
        if (rootView != null) {
            TextView back = rootView.findViewById(R.id.left_action_button);
            Theme.GetColor getColor = Theme.GetColor.create(getContext());
            getColor.setResource(R.color.left_action_default);
            Integer color = getColor.resolve();
            if (color != null) {
                back.setTextColor(color);
            }

        }

        adapter.addAdapter(categoryFilterAdapter);

        // For the initial entry
        updateSelectedCount(currentIds);

        // Restarts the category loader so the adapter gets a cursor for the current top filter and
        // selected category.
        reloadCategories();
    }

    /**
     * The clear button is shown only when the filters differ from their defaults and the user is
     * at the top level; it resets them and publishes the change.
     */
    private void updateClearButton() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        View clear = rootView.findViewById(R.id.save_action_button);
        if (filters.isDefault() == false && !isCategorySelected()) {
            clear.setVisibility(View.VISIBLE);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFilters();
                }
            });
        } else {
            clear.setVisibility(View.GONE);
        }

    }

    /**
     * The clear button is refreshed first so its visibility matches the filters that are about to
     * be posted.
     */
    private void publishFilters() {
        updateClearButton();
        BusProvider.post(filters);
    }

    private void clearFilters() {
        filters.clear();
        publishFilters();
    }

    /**
     * Reset on touch down, set by the change listener, and read on touch up, so a drag publishes
     * once at the end rather than at each step.
     */
    private boolean rangeChanged = false;

    private void addTimeSection(MergeAdapter adapter) {
        final Context controller = Controller.getContext();
        AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();

        // When touch exploration is on, no slider is added; TimeFilter's start is set to the
        // current hour and its end to the previous hour.
        if (isAccessibilityEnabled && isExploreByTouchEnabled) {
            TimeFilter.setStartTime(TimeFilter.getCurrentHour());
            TimeFilter.setEndTime(TimeFilter.getPreviousHour());
        } else {
            adapter.addView(ViewUtil.MakeSectionHeaderItem.fromResource(getActivity(), R.string.screen_filter_time_section).build());

            View rangeRow = getActivity().getLayoutInflater().inflate(R.layout.range_row, null, false);
            ViewGroup rangeContainer = rangeRow.findViewById(R.id.row_range_junk);
            final TextView from = rangeRow.findViewById(R.id.row_time_from);
            final TextView to = rangeRow.findViewById(R.id.row_time_to);

            // The bar spans 24 hourly positions starting at the configured hour: an offset of 6
            // gives 6 to 29, where 29 stands for 5 the next day.
            final int leftOffset = DateUtil.getConfiguredValue();

            Integer min = leftOffset;
            Integer max = leftOffset + 23;

            RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<>(min, max, getActivity());

            rangeSeekBar.setContentDescription(controller.getString(R.string.a11y_filters_time_range));

            rangeSeekBar.setNotifyWhileDragging(true);
            // On touch down the parent list is told not to intercept, so vertical movement does
            // not steal the drag. Each event is passed on to the bar itself, and returning true
            // consumes it.
            rangeSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:

                            rangeChanged = false;

                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }

                    v.onTouchEvent(event);

                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            if (rangeChanged) {
                                // Do one set of calculations for the time at the very end
                                publishFilters();
                            }
                            break;
                    }

                    return true;
                }
            });

            final boolean use24SystemTimeSetting = DateUtil.is24HourFormat(getActivity());

            int left = filters.getStartHour();
            int right = filters.getEndHour();

            // Hours before the offset belong to the next day on the bar
            if (left < leftOffset) {
                // For example, with an offset of 6 a stored start of 2 is placed at 26 on the bar.
                left = left + 24;
            }
            if (right < leftOffset) {
                right = right + 24;
            }

            rangeSeekBar.setSelectedMinValue(left);
            rangeSeekBar.setSelectedMaxValue(right);
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeChanged(Integer minValue, Integer maxValue, boolean isFinished) {
                    ListView list = getListView();
                    if (list instanceof AzimovListView) {
                        if (isFinished) {
                            ((AzimovListView) list).setScrollEnabled(true);
                        } else {
                            ((AzimovListView) list).setScrollEnabled(false);
                        }
                    }

                    filters.setEndHour(maxValue);
                    filters.setStartHour(minValue);

                    updateHourLabels(minValue, maxValue, use24SystemTimeSetting, from, to);

                    rangeChanged = true;
                }
            });

            updateHourLabels(left, right, use24SystemTimeSetting, from, to);

            rangeContainer.addView(rangeSeekBar);

            adapter.addView(rangeRow, true);
            adapter.addView(ViewUtil.createSpacerView(getActivity(), 5));
        }
    }

    /**
     * The values are folded back to 0–23. The day breaker is the hour before the current one (23
     * when it is 0). The full span from the current hour to the day breaker reads as a blank left
     * label and "any". Otherwise the left side shows "now" or a time, and the right side shows
     * "rest of day" or a time. For example, at 14:00, 14..13 gives "any", and 14..18 in 12-hour
     * mode gives "now" and "06:59 PM".
     */
    private void updateHourLabels(int leftValue, int rightValue, boolean use24SystemTimeSetting, TextView left, TextView right) {
        if (leftValue >= 24) {
            leftValue = leftValue % 24;
        }
        if (rightValue >= 24) {
            rightValue = rightValue % 24;
        }

        int currentHour = TimeFilter.getCurrentHour();
        int dayBreaker;
        if (currentHour > 0) {
            dayBreaker = currentHour - 1;
        } else {
            dayBreaker = 23;
        }

        String leftS;
        String rightS;

        if (leftValue == currentHour && rightValue == dayBreaker) {
            leftS = "";
            rightS = Controller.getContext().getString(R.string.range_seek_bar_any);
        } else {
            if (leftValue == currentHour) {
                leftS = Controller.getContext().getString(R.string.range_seek_bar_now);
            } else {
                leftS = formatHour(leftValue, ":00", use24SystemTimeSetting);
            }

            if (rightValue == dayBreaker) {
                rightS = Controller.getContext().getString(R.string.range_seek_bar_rest_of_day);
            } else {
                rightS = formatHour(rightValue, ":59", use24SystemTimeSetting);
            }
        }

        left.setText(leftS);
        right.setText(rightS);
    }

    /**
     * Parses the hour with pattern "H" into a Date, then formats it in the US locale. For example,
     * 18 with ":59" gives "06:59 PM" in 12-hour mode and "18:59" in 24-hour mode. If parsing
     * fails, the finally block falls back to the raw hour plus the separator, such as "18:59".
     */
    private static String formatHour(int hourInt, String sepString, boolean use24HourFormat) {
        String hourString = null;

        try {
            Date date = new SimpleDateFormat("H", Locale.US).parse(Integer.toString(hourInt));

            String format = "hh" + sepString + " a";

            if (use24HourFormat) {
                format = "HH" + sepString;
            }

            hourString = new SimpleDateFormat(format, Locale.US).format(date);
        } catch (ParseException e) {
            Log.errorWithThrowable(TAG, "formatHour", e);
        } finally {
            if (hourString == null) {
                hourString = hourInt + sepString;
            }
        }
        return hourString;
    }

    /**
     * Row tags hold Integer top-filter ids. A click stores the id and highlights it in the
     * adapter. The category loader reads the top filter, so categories are reloaded too. Because
     * this section exists, the category section is in the list only when expanded, which is why it
     * is checked before reloading.
     */
    private void addTopFilterSection(MergeAdapter adapter) {
        adapter.addView(ViewUtil.MakeSectionHeaderItem.fromText(getActivity(), SEMANTICS.filterScreenFilter()).build());

        topFilterAdapter = new TopFilterAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer id = (Integer) v.getTag();

                filters.setTopFilter(id, true);

                topFilterAdapter.setSelectedId(id);
                topFilterAdapter.notifyDataSetChanged();

                if (showsCategorySection(getContext())) {
                    // Will refresh the category list
                    if (expanded) {
                        reloadCategories();
                    }
                }

                publishFilters();
            }
        }, filters.getTopFilter());

        adapter.addAdapter(topFilterAdapter);
        // Hides the list until the top-filter cursor arrives in onLoadFinished.
        initLoader(LOADER_TOP_FILTER);
    }


    /**
     * Needs both the config flag and a non-empty category table.
     */
    private static Boolean showsCategorySection(Context gc) {
        return CONFIG.isFilterScreenFilterCategories() && !EventCategory.isTableEmpty(gc);
    }

    private static Boolean showsFriendsSection() {
        return CONFIG.isFilterScreenFriends() && Product.getInstance().createShareScheduleSource().isEnabled();
    }

    /**
     * -1 is the top-level sentinel; any other value is a category the user has drilled into.
     */
    private boolean isCategorySelected() {
        return selectedCategoryId != -1;
    }

    private static Boolean showsPriceSection() {
        return CONFIG.isFilterScreenFilterPrice();
    }

    private static Boolean showsTimeSection() {
        return CONFIG.isFilterScreenFilterTimeSlider();
    }

    private static Boolean showsTopFilterSection() {
        return CONFIG.isFilterScreenFilterTopFilter() && !com.selbero.azimov.model.TopFilter.isDisabled();
    }


    /**
     * setListShown(false) shows the progress container and hides the list. onLoadFinished switches back with
     * setListShown(true).
     */
    private void initLoader(int id) {
        setListShown(false);
        // restartLoader throws away any loader with this id and builds a new one through
        // onCreateLoader, so the current top filter and selectedCategoryId are always used.
        LoaderManager.getInstance(this).restartLoader(id, null, this);
    }

    private void reloadCategories() {
        initLoader(LOADER_CATEGORIES);
    }

    /**
     * Shows a count only while drilled in. The count is the size of the overlap between the
     * selected ids and the current leaves: selected {4,9} with leaves {4,5} gives 1. A count of
     * zero hides the label.
     */
    private void updateSelectedCount(Set<Long> currentIds) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        TextView header = rootView.findViewById(R.id.left_action_button);
        if (isCategorySelected()) {
            int count = Util.intersection(filters.getCategoryIds(), currentIds).size();

            if (count > 0) {
                header.setVisibility(View.VISIBLE);
                header.setText(getString(R.string.category_filter_count, count));
            } else {
                header.setVisibility(View.GONE);
            }
        } else {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the cursors by swapping in null; the null checks cover adapters that were never
     * created because their section was not built.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_CATEGORIES:
                if (categoryFilterAdapter != null) {
                    categoryFilterAdapter.swapCursor(null);
                }
                break;

            case LOADER_TOP_FILTER:
                if (topFilterAdapter != null) {
                    topFilterAdapter.swapCursor(null);
                }
                break;
        }
    }

    /**
     * The category loader is built from the current top filter and selectedCategoryId; any other
     * id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context gc = getContext();
        switch (id) {
            case LOADER_CATEGORIES:
                return EventCategory.loadCategories(getContext(), filters.getTopFilter(), selectedCategoryId);
            case LOADER_TOP_FILTER:
                return TopFilter.createLoader(gc, true);
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_filter, container, false);
    }

    /**
     * Adds the friends section
     */
    protected void addFriendsSection(final MergeAdapter eventAdapter) {
        // The header and description come from ShareMyScheduleResourceUtil's localized strings.
        eventAdapter.addView(ViewUtil.MakeSectionHeaderItem.fromText(getActivity(), ShareMyScheduleResourceUtil.getLocalizedString("eventsfilters_friends")).build());

        final com.selbero.azimov.view.AzimovSwitch sw = new com.selbero.azimov.view.AzimovSwitch(getActivity());
        sw.setText(ShareMyScheduleResourceUtil.getLocalizedString("eventsfilters_friends_descr"));
        sw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        final int padding = Util.dpToPx(10);
        sw.setPadding(padding, padding, padding, padding);
        // The initial state is set before the listener is attached, so setting it up does not
        // toggle the filter.
        sw.setChecked(filters.isFriendsOnly());
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Each change of checked state toggles friends-only on the filters and publishes
                // the result.
                filters.toggleFriendsOnly();
                publishFilters();
            }
        });

        eventAdapter.addView(sw, true);

        eventAdapter.addView(ViewUtil.createSpacerView(getActivity(), 5));
    }

    protected void addPriceSection(MergeAdapter mergeAdapter) {
        // add price section
        mergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.fromResource(getContext(),
                R.string.screen_filter_cost_section).build(), true);
        final HorizontalTabsView tabs = new HorizontalTabsView(getActivity());
        tabs.setOnTabSelectedListener(new HorizontalTabsView.OnTabSelectedListener() {

            @Override
            public void onTabSelected(View v, int pos) {
                // The selected tab position is stored as the price filter.
                filters.setPrice(pos);
                publishFilters();
            }
        });

        // One tab per price value; the tab whose value equals Price.getSelected starts selected.
        for (Integer p : Price.getValues()) {
            String name = Price.getLabel(getContext(), p);
            tabs.addTab(p, name,
                    (p.intValue() == Price.getSelected(getContext()))
            );
        }
        mergeAdapter.addView(tabs, true);
        mergeAdapter.addView(ViewUtil.createSpacerView(getActivity(), 5));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hands the cursor to the adapter that matches the loader id, then swaps the progress view
        // back to the list.
        switch (loader.getId()) {
            case LOADER_TOP_FILTER:
                topFilterAdapter.swapCursor(cursor);
                break;
            case LOADER_CATEGORIES:
                categoryFilterAdapter.swapCursor(cursor);
                break;
        }

        setListShown(true);
    }

    @Override
    protected void setupListView() {
        // NOP
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * Starts from fresh filters. A numeric category from the Nav object becomes the initial
     * category: "42" gives 42, while text that does not parse yields null and is skipped.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filters = new ScheduleFilters();

        Nav pojo = getNav();
        if (pojo != null) {
            String cId = pojo.getCategory();
            Long count = MathUtil.parseLongOrDefault(cId, null);
            if (count != null) {
                filters.setInitialCategory(Long.parseLong(cId));
            }
        }
    }

    /**
     * Switches between the progress container and the list. It does nothing before the view exists
     * or when either view is missing from the layout.
     */
    @Override
    public void setListShown(boolean shown) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        View emptyView = rootView.findViewById(R.id.progress_container);
        View listView = rootView.findViewById(android.R.id.list);

        if (emptyView != null && listView != null) {
            if (!shown) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the whole adapter on each call. For example, with the top filter enabled, collapsed
     * and at the top level, only the top filter and the expand row appear. Expanding adds time,
     * friends, price and categories. Drilled into a category, only the category section remains.
     */
    @Override
    protected void loadContent() {
        final MergeAdapter eventAdapter = new MergeAdapter();

        updateBackButton();

        // Shows the list straight away; section builders that start a loader hide it again until
        // their cursor arrives.
        setListShown(true);

        boolean isCategorySelected = isCategorySelected();

        if (showsTopFilterSection() && !isCategorySelected) {
            addTopFilterSection(eventAdapter);
            if (hasSections(getContext())) {
                addExpandRow(eventAdapter);
            }
        }

        if (!showsTopFilterSection() || expanded) {
            if (!isCategorySelected) {
                if (showsTimeSection()) {
                    addTimeSection(eventAdapter);
                }

                if (showsFriendsSection()) {
                    addFriendsSection(eventAdapter);
                }

                if (showsPriceSection()) {
                    addPriceSection(eventAdapter);
                }

            }

            if (showsCategorySection(getContext())) {
                addCategorySection(eventAdapter);
            }

        }

        updateClearButton();

        // When collapsed, no category rows are shown; with an empty set the count is zero, so the
        // label is hidden.
        if (!expanded) {
            updateSelectedCount(Collections.<Long>emptySet());
        }

        setListAdapter(eventAdapter);
    }

    /**
     * Takes the posted filters as the screen's own and rebuilds, so every section reflects the new
     * values.
     */
    @Subscribe
    public void onNewScheduleFilters(ScheduleFilters currentFilters) {
        this.filters = currentFilters;
        loadContent();
    }
}
