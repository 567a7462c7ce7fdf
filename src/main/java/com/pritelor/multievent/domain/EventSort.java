/*
 * Holds only an integer kind, which the sort and group factories switch on to pick an order and
 * sectioning.
 */
package com.pritelor.multievent.domain;

public class EventSort {
    private final int kind;

    public EventSort(int kind) {

        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }
}
