package com.selbero.azimov.interfaces;

/**
 * An attendee tag, selectable in the tag lists.
 */
public interface Tag {

    String getName();

    /**
     * The tag's serial, used in the tag's navigation.
     */
    String getSerial();

    boolean isSelected();

    void setSelected(boolean selected);
}
