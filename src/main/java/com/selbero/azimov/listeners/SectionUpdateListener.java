package com.selbero.azimov.listeners;

import com.selbero.azimov.interfaces.DetailsSection;

/**
 * Told when a details section updated (its status or content changed). The section names the
 * callback onSectionUpdated, the label section updateStatus; each answers through the one its
 * implementer declares.
 */
public interface SectionUpdateListener {

    default void onSectionUpdated(DetailsSection section) {
        updateStatus(section);
    }

    default void updateStatus(DetailsSection section) {
        onSectionUpdated(section);
    }
}
