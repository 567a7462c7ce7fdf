package com.pritelor.multievent.domain.comparators;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders dates from earliest to latest; a null date counts as earlier than any date.
 */
public class DateComparator implements Comparator<Date> {
    @Override
    public int compare(Date first, Date second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        return first.compareTo(second);
    }
}
