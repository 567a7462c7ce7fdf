package com.pritelor.core.view.list;

import android.util.SparseIntArray;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@link AlphaIndexer} that supports specifying an alphabet via a CharSequence. Can be used to set up a list of strings
 * where strings uses a mixture of glyph sets.
 *
 * @param <T> the parameterized type of string list to roll up
 */
public abstract class AlphaIndexer<T> implements MutableSectionIndexer<List<T>> {

    /**
     * Unicode alphabet in String representation.
     */
    private final CharSequence alphabet;

    /**
     * Local variable to hold the total section count, so that we don't have to compute it for every method call.
     */
    private final int alphabetSize;

    /**
     * Array of alphabet characters as Strings, in case the sectionizer actually needs them.
     */
    private final String[] sectionLabels;

    /**
     * Maintain the current list of names.
     */
    private List<T> items = new ArrayList<>();

    /**
     * Map used to remember where a letter of the alphabet starts in the list.
     */
    private final SparseIntArray sectionPositions;

    /**
     * Collator used to compare two names to see where they rank against each other.
     */
    private final Collator collator;

    /**
     * Constructor.
     *
     * @param alphabet
     */
    public AlphaIndexer(CharSequence alphabet) {
        this.alphabet = alphabet;
        alphabetSize = alphabet.length();
        sectionLabels = new String[alphabetSize];

        for (int i = 0; i < alphabetSize; i++) {
            sectionLabels[i] = Character.toString(this.alphabet.charAt(i));
        }

        sectionPositions = new SparseIntArray(alphabetSize);
        collator = Collator.getInstance();
        // PRIMARY strength ignores case and accents, so "a", "A" and "á" compare equal and share a
        // section.
        collator.setStrength(Collator.PRIMARY);
    }

    /**
     * @see MutableSectionIndexer#addItems(Object)
     */
    @Override
    public void addItems(List<T> items) {
        // Items are appended without re-sorting. The binary search below assumes the list is
        // ordered by sort key in collator order.
        this.items.addAll(items);
        // Cached positions index into the list, so any change to the items clears them.
        sectionPositions.clear();
    }

    /**
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        SparseIntArray positions = sectionPositions;
        List<T> items = this.items;
        if (items == null || alphabet == null) {
            return 0;
        } else if (sectionIndex <= 0) {
            // Section 0 always maps to position 0. Indices past the end are clamped to the last
            // letter.
            return 0;
        } else if (sectionIndex >= alphabetSize) {
            sectionIndex = alphabetSize - 1;
        }

        int count = items.size();
        int start = 0;
        int end = count;
        char categoryLetter = alphabet.charAt(sectionIndex);
        String categoryAlphabet = Character.toString(categoryLetter);
        // The cache is keyed by the letter; MIN_VALUE means not cached. A non-negative entry is
        // the final answer, and a negative entry bounds the search end.
        int pos = positions.get(categoryLetter, Integer.MIN_VALUE);

        if (Integer.MIN_VALUE != pos) {
            if (pos < 0) {
                // a negative cached value bounds the end of the search
                end = -pos;
            } else {
                return pos;
            }
        }

        // The previous letter's section starts no later than this one, so its cached position is a
        // lower bound. Math.abs accepts either kind of entry.
        if (sectionIndex > 0) {
            int prevLetter = alphabet.charAt(sectionIndex - 1);
            int prevLetterPos = positions.get(prevLetter, Integer.MIN_VALUE);

            if (prevLetterPos != Integer.MIN_VALUE) {
                start = Math.abs(prevLetterPos);
            }
        }

        // Binary search for the first item whose first character collates at or after the letter.
        // With alphabet "ABC" and items ["Apple","Cat"], section 1 ('B') returns 1.
        int pivot = (start + end) / 2;

        while (pivot < end) {
            String curLabel = getSortKey(items.get(pivot));
            // A null sort key steps the pivot back one item. At index 0 the search stops there.
            if (curLabel == null) {
                if (pivot - 1 >= 0) {
                    pivot -= 1;
                    continue;
                }
                break;
            }

            int curLetterComparison = compareKeys(curLabel, categoryAlphabet);
            // On a match the search keeps moving left to find the first matching item. It stops
            // once start reaches the pivot.
            if (curLetterComparison == 0) {
                if (start != pivot) {
                    end = pivot;
                    pivot = (start + end) / 2;
                } else {
                    break;
                }
            } else {
                if (curLetterComparison < 0) {
                    start = pivot + 1;
                    // When every item sorts before the letter, the result is count, one past the
                    // last item.
                    if (start >= count) {
                        pivot = count;
                        break;
                    }
                } else {
                    end = pivot;
                }

                pivot = (start + end) / 2;
            }
        } // while

        // The result is cached even when no item starts with this letter. It is then the position
        // where such items would go.
        positions.put(categoryLetter, pivot);
        return pivot;
    }

    /**
     * Allows our subclasses to determine what to sort the strings at.
     *
     * @param obj
     *
     * @return a string to sort the given object at
     */
    protected abstract String getSortKey(T obj);

    /**
     * Custom comparator that can differ from the default compare.
     *
     * @param keyA
     * @param keyB
     *
     * @return the result
     */
    protected int compareKeys(String keyA, String keyB) {
        String keyAPart = "";
        if (keyA.length() == 0) {
            // An empty key compares as the first alphabet label, so it falls into the first
            // section.
            keyAPart = sectionLabels[0];
        } else {
            // Only the first character counts, so "Apple" and "Axe" both compare equal to "A".
            keyAPart = keyA.substring(0, 1);
        }

        return collator.compare(keyAPart, keyB);
    }

    /**
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    @Override
    public int getSectionForPosition(int position) {
        int pos = position;
        if (items.isEmpty()) {
            return 0;
        }
        if (pos >= items.size()) {
            // Positions past the end are clamped to the last item.
            pos = items.size() - 1;
        }

        String curName = getSortKey(items.get(pos));
        if (curName != null) {
            for (int i = 0; i < alphabetSize; i++) {
                // Returns the first label that compares equal under the collator. A null key or no
                // match gives section 0.
                if (compareKeys(curName, Character.toString(alphabet.charAt(i))) == 0) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    /**
     * @see MutableSectionIndexer#setItems(Object)
     */
    @Override
    public void setItems(List<T> strings) {
        // The list is copied, so later changes to the caller's list do not reach the indexer.
        this.items = new ArrayList<>(strings);
        sectionPositions.clear();
    }
}
