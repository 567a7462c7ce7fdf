/*
 * Turns a stream of events into titled sections for the list, choosing by sort kind between date
 * sections, first-letter sections or one ungrouped section. The date and letter modes first
 * collect the whole upstream into a list, so nothing is emitted until the upstream completes, then
 * split that list and emit one GroupedFlowable per non-empty section in a fixed order through
 * Flowable.concat. Today's date comes from the injected ZonedDateTimeProvider in each event's own
 * zone, and date section titles come from MEGSemantics.
 */
package com.pritelor.multievent.domain;

import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.domain.comparators.AlphabeticalComparator;
import com.pritelor.multievent.domain.comparators.ZonedDateTimeComparator;
import com.selbero.azimov.util.Util;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Function;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;

public class DefaultEventGroupFactory implements EventGroupFactory {
    /**
     * Supplies the current date-time for a zone; injecting it lets grouping run against a fixed
     * clock.
     */
    public interface ZonedDateTimeProvider {
        ZonedDateTime atZone(ZoneId zoneId);
    }

    private final MEGSemantics semantics;
    private final ZonedDateTimeProvider dateTimeProvider;

    public DefaultEventGroupFactory(MEGSemantics semantics, ZonedDateTimeProvider dateTimeProvider) {
        this.semantics = semantics;
        this.dateTimeProvider = dateTimeProvider;
    }

    /**
     * Sorts the given list in place by title, then buckets events by upper-cased first character,
     * keeping buckets in first-seen order; because the list is already sorted, bucket order
     * follows title order. Events whose title fails Util.isNotEmpty are dropped.
     */
    private List<Flowable<GroupedFlowable<EventGroup, EventDTO>>> buildLetterGroupsFromList(List<EventDTO> events) {
        List<Flowable<GroupedFlowable<EventGroup, EventDTO>>> groupedEvents = new LinkedList<>();
        Map<String, LinkedList<EventDTO>> mappedEvents = new LinkedHashMap<>();
        AlphabeticalComparator comparator = new AlphabeticalComparator();
        Collections.sort(events, (event, t1) -> comparator.compare(event.getTitle(), t1.getTitle()));

        for (EventDTO event : events) {
            String key;
            String title = event.getTitle();
            if (!Util.isNotEmpty(title)) {
                continue;
            }

            // Titles not starting with a letter are collected under "#"
            char letter = title.charAt(0);
            if (Character.isAlphabetic(letter)) {
                // E.g. "apple" gives key "A", so it shares a bucket with "Avocado".
                key = String.valueOf(letter).toUpperCase();
            } else {
                key = "#";
            }

            if (!mappedEvents.containsKey(key)) {
                mappedEvents.put(key, new LinkedList<>());
            }

            mappedEvents.get(key).addLast(event);
        }

        for (String key : mappedEvents.keySet()) {
            // groupBy labels each bucket's events with the EventGroup that createLetterGroupMapper
            // builds for them.
            groupedEvents.add(Flowable.fromIterable(mappedEvents.get(key)).groupBy(createLetterGroupMapper()));
        }

        return groupedEvents;
    }

    private Function<EventDTO, EventGroup> createLetterGroupMapper() {
        // One shared "#" group per mapper; letter groups are new objects on every call, but
        // EventGroup equality by title and rank lets groupBy merge equal letters into one group.
        final EventGroup notAnEventGroup = new EventGroup("#");
        return event -> {
            String title = event.getTitle();
            if (Util.isNotEmpty(title)) {
                char letter = title.charAt(0);
                if (Character.isLetter(letter)) {
                    return new EventGroup(String.valueOf(letter).toUpperCase());
                } else {
                    return notAnEventGroup;
                }
            }

            // Reached only for titles failing Util.isNotEmpty, which buildLetterGroupsFromList
            // already drops.
            return null;
        };
    }

    private FlowableTransformer<EventDTO, GroupedFlowable<EventGroup, EventDTO>> createLetterGroupTransformer() {
        return upstream -> applyLetterGrouping(upstream);
    }

    private FlowableTransformer<EventDTO, GroupedFlowable<EventGroup, EventDTO>> createDateGroupTransformer() {
        return upstream -> applyDateGrouping(upstream);
    }

    private FlowableTransformer<EventDTO, GroupedFlowable<EventGroup, EventDTO>> createNoGroupTransformer() {
        // Every event maps to a null key, giving a single GroupedFlowable whose key is null.
        return upstream -> upstream.groupBy(event -> null);
    }

    private Publisher applyLetterGrouping(Flowable<EventDTO> upstream) {
        // toList buffers every event until upstream completion before grouping starts; an upstream
        // that never completes emits no groups.
        return upstream.toList().toFlowable().flatMap(this::buildLetterGroups);
    }

    private Publisher applyDateGrouping(Flowable<EventDTO> upstream) {
        return upstream.toList().toFlowable().flatMap(this::buildDateGroups);
    }

    private Publisher buildLetterGroups(List<EventDTO> events) throws Exception {
        // concat subscribes to the bucket flowables one after another, keeping bucket order in the
        // output.
        return Flowable.concat(buildLetterGroupsFromList(events));
    }

    private Publisher buildDateGroups(List<EventDTO> events) throws Exception {
        EventGroup pinned = new EventGroup(semantics.getLabelTwentyOne());
        EventGroup featured = new EventGroup(semantics.getLabelTwenty());
        EventGroup upcoming = new EventGroup(semantics.getLabelTwentyThree());
        EventGroup past = new EventGroup(semantics.getLabelTwentyTwo());

        List<EventDTO> pinnedEvents = new LinkedList<>();
        List<EventDTO> featuredEvents = new LinkedList<>();
        List<EventDTO> upcomingEvents = new LinkedList<>();
        List<EventDTO> pastEvents = new LinkedList<>();

        for (EventDTO event : events) {
            if (event.isFeatured()) {
                // Events flagged featured go to the pinned section whatever their dates.
                pinnedEvents.add(event);
                continue;
            }

            // Compare against today's date in the event's own time zone
            LocalDate currentDate = dateTimeProvider.atZone(event.getTimeZone()).toLocalDate();
            LocalDate startDate = event.getStartDateTime().toLocalDate();
            LocalDate endDate = event.getEndDateTime().toLocalDate();

            // End before today means past, start after today means upcoming, otherwise the event
            // overlaps today, e.g. one that started yesterday and ends tomorrow lands in
            // featuredEvents.
            if (endDate.compareTo(currentDate) < 0) {
                pastEvents.add(event);
            } else if (startDate.compareTo(currentDate) > 0) {
                upcomingEvents.add(event);
            } else {
                featuredEvents.add(event);
            }
        }

        // Past events are listed most recent first
        ZonedDateTimeComparator comparator = new ZonedDateTimeComparator();
        // Swapping t1 and event reverses the comparator; the other three lists keep the upstream
        // order.
        Collections.sort(pastEvents, (event, t1) -> comparator.compare(t1.getStartDateTime(), event.getStartDateTime()));

        // Sections come out as pinned, featured, upcoming, past; an empty list emits no group, so
        // empty sections are skipped, and each section's key is one EventGroup shared by its
        // events.
        return Flowable.concat(
                Flowable.fromIterable(pinnedEvents).groupBy(event -> pinned),
                Flowable.fromIterable(featuredEvents).groupBy(event -> featured),
                Flowable.fromIterable(upcomingEvents).groupBy(event -> upcoming),
                Flowable.fromIterable(pastEvents).groupBy(event -> past)
        );
    }

    @Override
    public FlowableTransformer<EventDTO, GroupedFlowable<EventGroup, EventDTO>> createTransformer(final EventSort sort) {
        // Kind 0 groups by date, kind 2 by first letter, any other kind is not grouped
        switch (sort.getKind()) {
            // These kind codes match DefaultEventSortFactory, where kind 2 also sorts by title.
            case 2:
                return createLetterGroupTransformer();
            case 0:
                return createDateGroupTransformer();
            default:
                return createNoGroupTransformer();
        }
    }
}
