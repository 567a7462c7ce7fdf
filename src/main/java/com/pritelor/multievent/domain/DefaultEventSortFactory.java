/*
 * Maps an EventSort kind to a Comparator over events: 1 by distance from a point, 2 by title, 3 by
 * access date newest first, and any other kind by start date-time ascending. Each comparator wraps
 * a field comparator from the comparators package, and a new one is built on every call.
 */
package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.domain.comparators.AlphabeticalComparator;
import com.pritelor.multievent.domain.comparators.DateComparator;
import com.pritelor.multievent.domain.comparators.DistanceComparator;
import com.pritelor.multievent.domain.comparators.ZonedDateTimeComparator;

import java.util.Comparator;

public class DefaultEventSortFactory implements EventSortFactory {
    private Comparator<EventDTO> createDateComparator() {
        DateComparator comparator = new DateComparator();
        // t1 is passed first, which reverses the order so the most recently accessed event sorts
        // first.
        return (t0, t1) -> comparator.compare(t1.getAccessDate(), t0.getAccessDate());
    }

    private Comparator<EventDTO> createAlphabeticalComparator() {
        AlphabeticalComparator comparator = new AlphabeticalComparator();
        return (t0, t1) -> comparator.compare(t0.getTitle(), t1.getTitle());
    }

    private Comparator<EventDTO> createDistanceComparator(EventSort sort) {
        if (!(sort instanceof DistanceEventSort)) {
            // Distance needs coordinates that only DistanceEventSort carries, so a plain EventSort
            // of kind 1 throws here instead of sorting.
            throw new IllegalArgumentException("DistanceComparator expects DistanceEventSort");
        }
        DistanceEventSort distanceSort = (DistanceEventSort)sort;
        // Reads the package-private coordinates directly.
        return new DistanceComparator(distanceSort.latitude, distanceSort.longitude);
    }

    private Comparator<EventDTO> createZonedDateTimeComparator() {
        ZonedDateTimeComparator comparator = new ZonedDateTimeComparator();
        return (t0, t1) -> comparator.compare(t0.getStartDateTime(), t1.getStartDateTime());
    }

    @Override
    public Comparator<EventDTO> createComparator(EventSort sort) {
        switch (sort.getKind()) {
            case 1:
                return createDistanceComparator(sort);
            case 2:
                return createAlphabeticalComparator();
            case 3:
                return createDateComparator();
            default:
                return createZonedDateTimeComparator();
        }
    }
}
