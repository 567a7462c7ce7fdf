package com.selbero.azimov.otto;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.services.Sync;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The filters of the schedule (top filter, event categories, hours of the day, price, friends'
 * sessions only), posted on the bus by the filter screen when they change; the schedule builds its
 * days' queries from them.
 */
public class ScheduleFilters implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final long HOUR_MILLIS = 60L * 60L * 1000L;

    private long topFilter = -1;

    private LinkedHashSet<Long> categoryIds = new LinkedHashSet<>();

    /**
     * The category of the schedule's page (its navigation), -1 for none.
     */
    private long category = -1;

    private int startHour = 0;

    private int endHour = 24;

    /**
     * The price tab: 0 all, 1 free, 2 paid.
     */
    private int price = 0;

    private boolean friendsOnly = false;

    public ScheduleFilters() {
        topFilter = Sync.getTopFilter();
    }

    @Override
    public ScheduleFilters clone() {
        try {
            ScheduleFilters copy = (ScheduleFilters) super.clone();
            copy.categoryIds = new LinkedHashSet<>(categoryIds);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The query of the sessions of a day (dayMillis is the day's start; -1 for all days) that pass
     * the filters.
     */
    public EventsQueryBuilder createQueryBuilder(long dayMillis) {
        EventsQueryBuilder builder = new EventsQueryBuilder();
        if (dayMillis >= 0) {
            builder.setStartDate(new Date(dayMillis + startHour * HOUR_MILLIS));
            builder.setEndDate(new Date(dayMillis + endHour * HOUR_MILLIS));
        }
        if (!categoryIds.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (Long id : categoryIds) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(id);
            }
            builder.setCategoryIds(ids.toString());
        }
        if (category != -1) {
            builder.setParentCategoryId(category);
        }
        builder.setTopFilterId(topFilter);
        builder.setPriceFilter(price > 0 ? price : -1);
        builder.setOrderBy("event.time_start");
        return builder;
    }

    /**
     * Set the category of the schedule's page.
     */
    public void setCategory(long category) {
        this.category = category;
    }

    /**
     * Start with one category selected (a category given by the navigation).
     */
    public void setInitialCategory(long categoryId) {
        categoryIds.clear();
        categoryIds.add(categoryId);
    }

    /**
     * Set the top filter; with persist it becomes the user's top filter (kept for the next start).
     */
    public void setTopFilter(long topFilter, boolean persist) {
        this.topFilter = topFilter;
        if (persist) {
            Product product = Product.getInstance();
            AppInfoProvider appInfo = product != null ? product.getAppComponent(AppInfoProvider.class) : null;
            String eventCode = appInfo != null ? appInfo.createInfo().getEventCode() : null;
            Sync.setTopFilter(eventCode != null ? eventCode : "", (int) topFilter);
        }
    }

    public long getTopFilter() {
        return topFilter;
    }

    public Set<Long> getCategoryIds() {
        return categoryIds;
    }

    public boolean containsAll(Set<Long> ids) {
        return categoryIds.containsAll(ids);
    }

    public void addCategory(long id) {
        categoryIds.add(id);
    }

    public void removeCategory(long id) {
        categoryIds.remove(id);
    }

    public void addCategories(Set<Long> ids) {
        categoryIds.addAll(ids);
    }

    public void removeCategories(Set<Long> ids) {
        categoryIds.removeAll(ids);
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isFriendsOnly() {
        return friendsOnly;
    }

    public void toggleFriendsOnly() {
        friendsOnly = !friendsOnly;
    }

    /**
     * Whether any filter narrows the schedule (the top filter aside).
     */
    public boolean hasValues() {
        return !categoryIds.isEmpty() || startHour != 0 || endHour != 24 || price != 0 || friendsOnly;
    }

    public boolean isDefault() {
        return !hasValues();
    }

    /**
     * Back to no filter (the top filter is kept).
     */
    public void clear() {
        categoryIds.clear();
        startHour = 0;
        endHour = 24;
        price = 0;
        friendsOnly = false;
    }
}
