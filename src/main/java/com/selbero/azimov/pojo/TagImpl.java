/*
 * A tag whose text serves as both its name and its serial; equality and hashing use that text
 * alone, while the selected flag is mutable state that does not affect identity.
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.Tag;

/**
 * A tag identified by its text: the text is its name and its serial.
 */
public class TagImpl implements Tag {
    private final String name;
    private boolean selected;

    public TagImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSerial() {
        // The serial is the name itself, so two tags with equal text share a serial.
        return name;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TagImpl)) {
            return false;
        }
        TagImpl other = (TagImpl) o;
        // Selection is ignored: a selected and an unselected tag with the same text are equal, and
        // two null names are equal.
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // This matches equals, so tags with equal text land in the same hash bucket.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
