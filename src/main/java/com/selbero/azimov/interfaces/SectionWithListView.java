package com.selbero.azimov.interfaces;

/**
 * A details section made of a list, which takes the details header's space as its top offset when
 * it is alone in its tab.
 */
public interface SectionWithListView {

    void setTopOffset(int top);
}
