/*
 * Collects optional event filters through chained setters and turns them into one SQLite SELECT
 * over the event table with its bound arguments in buildQuery; newCursorLoader hands that query to
 * a SqlCursorLoader bound to the application context. The query is built in two passes: all JOINs
 * first, then the conditions after " WHERE 1". Several filters add a JOIN in the first pass that a
 * condition in the second pass depends on, so the two parts must change together. The tables
 * Allowed, event_top_filter_links and event_category_closure are checked with tableExistsCached,
 * so the same builder works on databases that lack them. Bound arguments are added in the order
 * their placeholders appear, while id lists, joinClause and orderBy go into the SQL text as given.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

/**
 * Builder for the SQL query that loads events
 */
public class EventsQueryBuilder {

    /**
     * Null turns the serial filter off; otherwise the values are joined with commas into an IN
     * list.
     */
    Long[] serials;
    Event.TimeFrame timeFrame;
    Date startDate;
    Date endDate;
    Context context;
    String categoryIds;
    String topFilterIds;
    /**
     * -1 turns the single top filter off; any other value is used either as a join key or as a
     * column match, depending on which table exists.
     */
    long topFilterId = -1;
    String orderBy;
    String joinClause;
    boolean whatsOnOnly = false;
    boolean parentEventsOnly = false;
    /**
     * -1 turns this off, 0 keeps only free events and 1 keeps only priced ones; any other value
     * adds no condition.
     */
    int priceFilter = -1;
    /**
     * A negative value turns this off; otherwise it is the length in seconds of a window that ends
     * at the moment buildQuery runs.
     */
    private long withinSeconds = -1;
    boolean skipChildLinks = false;
    /**
     * Values below 0 turn this off; otherwise the query joins event_category_closure without
     * checking that it exists.
     */
    private long parentCategoryId = -1;

    /**
     * The context is taken once here and is only used to create the cursor loader.
     */
    public EventsQueryBuilder() {
        this.context = Controller.getAppContext();
    }

    /**
     * Return a cursor loader for the built query
     */
    public SqlCursorLoader newCursorLoader() {
        // buildQuery runs at this call, so the loader gets the filters as they are now; later
        // setter calls do not change it.
        return new SqlCursorLoader(context, buildQuery());
    }

    /**
     * Each call starts a new SqlQuery from the current fields, so one builder can produce several
     * queries.
     */
    public SqlQuery buildQuery() {

        SqlQuery sql = new SqlQuery();


        // join the Allowed table only when it exists
        boolean allowedQueryExists = SqliteDB.tableExistsCached(Database.getSqliteDb(), "Allowed");

        // use the closure based category filter when filtering by several categories, it's configured and event_category_closure exists
        boolean internalCategoryFilterQuery = !TextUtils.isEmpty(categoryIds) && categoryIds.contains(",") && CONFIG.isScheduleCategoryFilterAnd() && SqliteDB.tableExistsCached(Database.getSqliteDb(), "event_category_closure");

        // select data allowed status column
        String allowedSelect = "";
        if (allowedQueryExists) {
            allowedSelect = ", allowed";
        }

        // A category link join can match one event several times; DISTINCT and the GROUP BY at the
        // end keep one row per event.
        sql.appendRaw("SELECT DISTINCT " + Event.getProjection().join() + allowedSelect + " FROM event");

        if(allowedQueryExists){
            // This is an inner join, so whenever the table exists, events with no Allowed row of
            // type 'event' are dropped; that row supplies the selected allowed column.
            sql.appendRaw(" JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        // These aliases serve only the parent_ref condition further down. An event qualifies when
        // any of its categories has the given category as parent_ref in the closure table.
        if (parentCategoryId > -1) {
            sql.appendRaw(" JOIN event_event_category_links as eeclsub ON event.serial = eeclsub.event " +
                    " JOIN event_category_closure AS closure ON eeclsub.event_category = closure.child_ref " );
        }

        // joining category links
        if (!internalCategoryFilterQuery) {
            // event category id filter
            if (!TextUtils.isEmpty(categoryIds)) {
                // EVENT_CATEGORY ID FILTER
                sql.appendRaw(" JOIN event_event_category_links ON event.serial = event_event_category_links.event AND event_event_category_links.event_category IN (" + categoryIds + ")");

                // join the matching categories
                sql.appendRaw(" JOIN event_category ON event_category.serial = event_event_category_links.event_category");
            }
        }

        // The main_ aliases join each event to all of its categories, and a later condition keeps
        // only rows whose category has a background colour.
        boolean isEnableCategoryColorInSchedule = CONFIG.isEnableCategoryColorInSchedule();
        if (isEnableCategoryColorInSchedule) {
            boolean isCategoryColorInScheduleAllowLeftJoin = CONFIG.isCategoryColorInScheduleAllowLeftJoin();

            // LEFT is written in front of both JOINs, so the pair becomes two LEFT JOINs or two
            // inner joins together.
            if (isCategoryColorInScheduleAllowLeftJoin) {
                sql.appendRaw(" LEFT");
            }

            sql.appendRaw(" JOIN event_event_category_links AS main_event_event_category_links"
                    + " ON main_event_event_category_links.event = event.serial");

            if (isCategoryColorInScheduleAllowLeftJoin) {
                sql.appendRaw(" LEFT");
            }

            sql.appendRaw(" JOIN event_category AS main_event_category"
                    + " ON main_event_category.serial = main_event_event_category_links.event_category");
        }

        // Join with venue and its main parent venue
        sql.appendRaw(" LEFT JOIN venue ON event.venue = venue.serial");
        // main_parent is the venue named by venue.venue_main_ref; both are LEFT joins, so events
        // without a venue stay in the result.
        sql.appendRaw(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        // join event links to filter out linked events
        if (parentEventsOnly) {
            // This join and the IS NULL test in the WHERE part use the same column. Here that
            // column is event_parent, so the test keeps only events that are the parent in no
            // link.
            sql.appendRaw(" LEFT JOIN event_event_links ON event_event_links.event_parent = event.serial");
        } else if (!skipChildLinks) {
            // By default the join is on event_child, and the later test removes events that are
            // the child of another event. With skipChildLinks set and parentEventsOnly unset,
            // neither the join nor the test is added.
            sql.appendRaw(" LEFT JOIN event_event_links ON event_event_links.event_child = event.serial");
        }

        // only use event_top_filter_links in query if exists in the database
        boolean topFilterLinksExists = SqliteDB.tableExistsCached(Database.getSqliteDb(), "event_top_filter_links");
        // When the links table exists the filter is this join; otherwise the condition on
        // event.top_filter_ref is used instead. Exactly one of the two applies for a given
        // topFilterId.
        if (topFilterId != -1 && topFilterLinksExists) {
            sql.appendRaw(" JOIN event_top_filter_links ON event_top_filter_links.event = event.serial AND event_top_filter_links.top_filter = " + topFilterId);
        }

        // include a custom join clause
        if (!TextUtils.isEmpty(joinClause)) {
            // The clause is appended verbatim after every built-in join, so it must begin with a
            // space and may refer to the aliases above.
            sql.appendRaw(joinClause);
        }

        // Start of where clause
        sql.appendRaw(" WHERE 1");

        // Filter by whats on only
        if (whatsOnOnly) {
            // Like every condition below, this begins with AND, which works because the clause
            // opens with the always-true WHERE 1.
            sql.appendRaw(" AND event.show_whatson=1");
        }

        // Filter by time frame
        if (timeFrame != null) {
            // NOW keeps events running at this moment and FUTURE keeps events that have not
            // started, with datetime('now') giving SQLite's current UTC time. Any other TimeFrame
            // adds no condition.
            switch (timeFrame) {
                case NOW:
                    sql.appendRaw(" AND event.time_start <= datetime('now') AND event.time_stop >= datetime('now')");
                    break;

                case FUTURE:
                    sql.appendRaw(" AND event.time_start > datetime('now')");
                    break;

                default:
                    break;
            }
        }

        // Filter by start date
        if (startDate != null) {
            // ?1 and ?2 take the first two arguments, so this must stay the first bound condition.
            // SQLite gives a later bare ? the number after the highest used so far.
            sql.appendRaw(" AND event.time_start >= ?1 AND event.time_start < ?2");
            sql.addArg(DateUtil.formatUtcDateTime(startDate));

            if (endDate == null) {
                // Extend the end date to the next day
                long endMillis = startDate.getTime() + 86400000L;
                // Without an end date the window is 86,400,000 ms, which is 24 hours from
                // startDate. For example, a start at midnight covers that whole day.
                endDate = new Date(endMillis);
            }

            sql.addArg(DateUtil.formatUtcDateTime(endDate));
        }

        // single top filter filter
        if (topFilterId != -1 && !topFilterLinksExists) {
            // This is the fallback for a missing links table: it compares the event's own single
            // top_filter_ref column.
            sql.appendRaw(" AND event.top_filter_ref=" + topFilterId);
        }

        // multiple top filter filter
        if (!TextUtils.isEmpty(topFilterIds)) {
            // The text goes in raw, so "3,7" gives IN (3,7). When both are set, this is combined
            // by AND with the single topFilterId filter.
            sql.appendRaw(" AND event.top_filter_ref IN (" + topFilterIds + ")");
        }
        // filter by parent category
        if (parentCategoryId > -1) {
            // This pairs with the closure join added earlier; the id is bound as a string
            // argument.
            sql.appendRaw(" AND closure.parent_ref = ?");
            sql.addArg(parentCategoryId + "");
        }

        // For each root category (parent_ref 0 or NULL) the subquery scores 0 if no filter id lies
        // under that root, 1 if the event links to a filter category under it, and -5000000
        // otherwise. The sum is positive only when every root holding filter ids is matched, so
        // filters are ANDed across roots and ORed within a root. For example, with filters under
        // roots A and B, an event matching only A scores 1 - 5000000 and is dropped, while one
        // matching both scores 2.
        if (internalCategoryFilterQuery) {
            sql.appendRaw(" AND (SELECT Sum(" +
                    " CASE  " +
                    " WHEN (SELECT Count() " +
                    "           FROM   event_category_closure AS closure " +
                    "           WHERE  ec.serial = closure.parent_ref                                    " +
                    "                  AND closure.child_ref IN ( " + categoryIds + " )" +
                    "        ) ==  0 THEN  0" +
                    " WHEN (SELECT Count() " +
                    "           FROM   event_category_closure AS closure " +
                    "           JOIN event_event_category_links AS eecl_filter ON closure.child_ref = eecl_filter.event_category " +
                    "                   AND eecl_filter.event = event.serial " +
                    "           WHERE  ec.serial = closure.parent_ref                                    " +
                    "                  AND closure.child_ref IN ( " + categoryIds + " )" +
                    "        ) > 0 THEN 1  " +
                    " ELSE -5000000" + // BIG NEGATIVE NUMBER! THIS IS THE KEY TO TRACKING BINARY OPPERATIONS  //
                    " end" +
                    ")  " +
                    "        FROM   event_category AS ec    " +
                    "        WHERE  ( ec.parent_ref = 0 " +
                    "                  OR ec.parent_ref IS NULL ) " +
                    "       ) > 0");
        }

        if (isEnableCategoryColorInSchedule) {
            // With the LEFT variant, an event with no category still gets a NULL colour here, so
            // this condition removes it as well.
            sql.appendRaw(" AND main_event_category.background_color IS NOT NULL");
        }

        if (priceFilter != -1) {
            if (priceFilter == 0) {
                // An empty string, 'Free', '0' and NULL all count as free.
                sql.appendRaw(" AND (price=''");
                sql.appendRaw(" OR price='Free'");
                sql.appendRaw(" OR price='0'");
                sql.appendRaw(" OR price IS NULL)");
            } else if (priceFilter == 1) {
                // IS NOT NULL is needed because the <> tests are never true for a NULL price.
                sql.appendRaw(" AND (price<>''");
                sql.appendRaw(" AND price<>'Free'");
                sql.appendRaw(" AND price<>'0'");
                sql.appendRaw(" AND price IS NOT NULL)");
            }
        }
        // Filter by serials
        if (serials != null) {
            // TextUtils.join turns the array into text such as "5,9,12".
            sql.appendRaw(" AND event.serial IN (" + TextUtils.join(",", serials) + ")");
        }

        // Filter out linked events
        if (parentEventsOnly) {
            sql.appendRaw(" AND event_event_links.event_parent IS NULL");
        } else if (!skipChildLinks) {
            // remove linked children and only allow parents
            sql.appendRaw(" AND event_event_links.event_child IS NULL");
        }

        if (allowedQueryExists) {
            // This removes events whose Allowed row holds the invisible status value, on top of
            // the inner join above.
            sql.appendRaw(" AND event.serial NOT IN (" +
                    "SELECT id FROM Allowed WHERE allowed = " + DataObjectStatus.invisible.getColumnValue() +
                    " AND type = 'event'" +
                    ")");
        }

        //withinSeconds < 0 means it is disabled.
        if (withinSeconds > -1) {

            // With withinSeconds = 3600 the window runs from one hour ago to now; with 0, only
            // events running right now match.
            long timestampLowerBound = System.currentTimeMillis() - (withinSeconds * 1000L);
            Timestamp lower = new Timestamp(timestampLowerBound);

            long timestampHigherBound = System.currentTimeMillis();
            Timestamp higher = new Timestamp(timestampHigherBound);

            sql.appendRaw(" AND event.time_start < ?");
            sql.appendRaw(" AND event.time_stop > ?");
            // Arguments are added as now and then the lower bound to match the placeholder order:
            // an event must start before now and end after the lower bound.
            sql.addArg(DateUtil.formatUtcDateTime(higher));
            sql.addArg(DateUtil.formatUtcDateTime(lower));
        }

        // group by event serial so each event is returned only once
        sql.appendRaw(" GROUP BY event.serial");


        // Ordering
        if (!TextUtils.isEmpty(orderBy)) {
            // orderBy is raw SQL text, for example "event.time_start ASC".
            sql.appendRaw(" ORDER BY " + orderBy);
        }

        return sql;
    }

    public EventsQueryBuilder setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
        return this;
    }

    public EventsQueryBuilder setSerialCollection(Collection<Long> serials) {
        // A null collection throws NullPointerException here; setSerials(null) turns the filter
        // off instead.
        this.serials = serials.toArray(new Long[0]);
        return this;
    }

    public EventsQueryBuilder setSerials(Long[] serials) {
        this.serials = serials;
        return this;
    }


    public EventsQueryBuilder setStartDate(Date date) {
        this.startDate = date;
        return this;
    }

    public EventsQueryBuilder setWithinSeconds(long withinSeconds) {
        this.withinSeconds = withinSeconds;
        return this;
    }

    public EventsQueryBuilder setSkipChildLinks(boolean skip) {
        this.skipChildLinks = skip;
        return this;
    }

    public EventsQueryBuilder setWhatsOnOnly(boolean set) {
        this.whatsOnOnly = set;
        return this;
    }

    public EventsQueryBuilder setParentEventsOnly(boolean set) {
        this.parentEventsOnly = set;
        return this;
    }


    public EventsQueryBuilder setOrderBy(String orderString) {
        this.orderBy = orderString;
        return this;
    }

    public EventsQueryBuilder setPriceFilter(int priceFilter) {
        this.priceFilter = priceFilter;
        return this;
    }

    public EventsQueryBuilder setParentCategoryId(long parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
        return this;
    }

    /**
     * Sets the Time frame to load events within
     *
     * @param timeFrame
     * @return the builder
     */
    public EventsQueryBuilder setTimeFrame(Event.TimeFrame timeFrame) {
        this.timeFrame = timeFrame;
        return this;
    }

    /**
     * The end date of events to load
     *
     * @param date
     * @return the builder
     */
    public
    EventsQueryBuilder setEndDate(Date date) {
        this.endDate = date;
        return this;
    }

    /**
     * Sets the top filter id to fetch for
     *
     * @param id
     * @return the builder
     */
    public
    EventsQueryBuilder setTopFilterId(long id) {
        this.topFilterId = id;
        return this;
    }

}
