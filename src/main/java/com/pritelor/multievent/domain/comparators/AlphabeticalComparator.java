/*
 * Compares with a Collator for the default locale at primary strength, and handles nulls before
 * they reach the collator.
 */
package com.pritelor.multievent.domain.comparators;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders titles alphabetically, ignoring case and accents; null titles come last.
 */
public class AlphabeticalComparator implements Comparator<String> {
    private final Collator collator;

    public AlphabeticalComparator() {
        collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
    }

    @Override
    public int compare(String first, String second) {
        if (first == null || second == null) {
            // A null first returns 1, which sorts it after any title; two nulls return 0.
            return first == null ? (second == null ? 0 : 1) : -1;
        }
        return collator.compare(first, second);
    }
}
