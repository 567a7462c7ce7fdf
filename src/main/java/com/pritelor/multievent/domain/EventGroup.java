/*
 * Names one list section by its title and carries a rank used by compareTo.
 */
package com.pritelor.multievent.domain;

public class EventGroup implements Comparable<EventGroup> {

    private final String title;
    /**
     * Set to 0 by the only constructor, so compareTo returns 0 for any two groups.
     */
    private final int rank;

    public EventGroup(String title) {
        this.title = title;
        this.rank = 0;
    }

    @Override
    public int compareTo(EventGroup o) {
        return Integer.compare(rank, o.rank);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EventGroup.class != o.getClass()) return false;

        EventGroup that = (EventGroup) o;

        if (rank != that.rank) return false;
        return title.equals(that.title);
    }

    @Override
    public int hashCode() {
        // Hashes the title alone, which stays consistent with equals since equal groups share a
        // title.
        return title != null ? title.hashCode() : 0;
    }
}
