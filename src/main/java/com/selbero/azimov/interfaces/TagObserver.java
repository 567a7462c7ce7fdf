package com.selbero.azimov.interfaces;

import java.util.Collection;

/**
 * Told when the selected tags changed.
 */
public interface TagObserver {

    void onTagsChanged(Collection<Tag> tags);
}
