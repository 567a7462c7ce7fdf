package com.pritelor.multievent.domain.comparators;

import java.time.ZonedDateTime;
import java.util.Comparator;

/**
 * Orders date-times by the instant they stand for, whatever their zones; nulls come last.
 */
public class ZonedDateTimeComparator implements Comparator<ZonedDateTime> {
    @Override
    public int compare(ZonedDateTime first, ZonedDateTime second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : 1) : -1;
        }
        return first.toInstant().compareTo(second.toInstant());
    }
}
