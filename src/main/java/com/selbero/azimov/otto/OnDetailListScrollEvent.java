package com.selbero.azimov.otto;

/**
 * Posted on the bus when the list of a details tab scrolled.
 */
public class OnDetailListScrollEvent {

    private final int scrollY;

    public OnDetailListScrollEvent(int scrollY) {
        this.scrollY = scrollY;
    }

    public int getScrollY() {
        return scrollY;
    }
}
