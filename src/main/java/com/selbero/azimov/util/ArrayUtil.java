package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Various array utility functions
 */
public class ArrayUtil {

    /**
     * Join an array of strings with a string separator
     *
     * @param start     the string to start with
     * @param prefix    the string to prepend to each element
     * @param separator the separator string
     * @param end       the result when the array is null or empty
     * @param array     the array to join
     * @return a combined string
     */
    public static String join(String start, String prefix, String separator, String end, String... array) {
        // The builder starts as end, and the first element swaps it for start. For example, start
        // "[", prefix "#", separator ",", end "" and elements "a","b" give "[#a,#b".
        StringBuilder s = new StringBuilder(end);
        boolean first = true;
        // A null or empty array returns end unchanged, with no start or prefix.
        if (array == null || array.length <= 0) {
            return s.toString();
        }
        for (String element : array) {
            if (first) {
                s = new StringBuilder(start);
                first = false;
            } else {
                s.append(separator);
            }
            s.append(prefix).append(element);
        }
        return s.toString();
    }

    /**
     * Concatenate 2 string arrays
     *
     * @param array1 the first array.
     * @param array2 the second array.
     * @return the concatenated array.
     */
    public static String[] concat(String[] array1, String[] array2) {
        // The result holds array1's elements first and then array2's; neither array may be null.
        String[] result = new String[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    /**
     * Check if the given item in contained within an array
     *
     * @param array the array to check
     * @param match the value to check for
     * @return true if the array contains the values
     */
    public static <T> boolean contains(T[] array, T match) {
        // A null array gives false. equals is called on each element, not on match.
        if (array != null) {
            for (T t : array) {
                if (t == null ? match == null : t.equals(match)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check that all strings in the given array exist in the base array
     *
     * @param baseArray the base array to check
     * @param array     the array to check for
     * @return true if the base array contains all values in the array
     */
    public static boolean containsAll(String[] baseArray, String[] array) {
        // Matching is exact and untrimmed. An empty array gives true.
        for (String e : array) {
            if (!containsText(baseArray, e, false)) return false;
        }
        return true;
    }

    /**
     * Check that a string exists in the given array
     *
     * @param array    the base array to check
     * @param match    the value to check for
     * @param isIgnore true to trim whilst matching
     * @return true if the array contains the value
     */
    public static boolean containsText(String[] array, String match, boolean isIgnore) {
        for (String t : array) {
            // Only the array entries are trimmed; match is compared as given. A null entry matches
            // only a null match.
            if (t != null && isIgnore) {
                t = t.trim();
            }
            if (TextUtils.equals(t, match)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Convert an array list to a long array
     *
     * @param array the array to convert
     * @return the converted primitive array
     */
    public static long[] toLongArray(ArrayList<Long> array) {
        long[] result = new long[array.size()];
        for (int i = 0; i < array.size(); i++) {
            result[i] = array.get(i);
        }
        return result;
    }

    /**
     * Convert an array list to a String array
     *
     * @param array the array to convert
     * @return the converted array
     */
    public static String[] toStringArray(ArrayList<String> array) {
        return array.toArray(new String[array.size()]);
    }

    /**
     * Convert a long primitive array to a list
     *
     * @param array the array to convert
     * @return the list of long objects
     */
    public static ArrayList<Long> toLongList(long[] array) {
        ArrayList<Long> result = new ArrayList<Long>();
        if (array != null) {
            for (long e : array) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Check that all elements in array 1 are contained with array 2
     *
     * @param array1 the values to look for
     * @param array2 the array to search
     * @return true if every value of array1 is found in array2
     */
    public static boolean countContained(String[] array1, String[] array2) {
        int count = 0;
        // Duplicates in array1 are each counted, so every copy must be found. An empty array1
        // gives true.
        for (String s : array1) {
            if (containsText(array2, s, false)) {
                count++;
            }
        }
        return count == array1.length;
    }

    /**
     * Reverse an array of generic objects
     *
     * @param input the input array
     * @return the same array with the values reversed
     */
    public static <T extends Object> T[] reverse(T[] input) {
        // Reverses in place and returns the same array. With an odd length the middle element
        // stays put; 0 or 1 elements are left untouched.
        for (int i = 0; i < input.length / 2; i++) {
            T temp = input[i];
            input[i] = input[input.length - 1 - i];
            input[input.length - 1 - i] = temp;
        }
        return input;
    }
}
