package com.selbero.azimov.interfaces;

import androidx.loader.content.CursorLoader;

import java.util.Collection;

/**
 * Holds the tags the user selected and saves them.
 */
public interface TagsController {

    void addObserver(TagObserver observer);

    void removeObserver(TagObserver observer);

    void selectTag(Tag tag);

    void unselectTag(Tag tag);

    Collection<Tag> getSelectedTags();

    boolean hasSelectedTags();

    /**
     * A loader of the tags matching the query.
     */
    CursorLoader createSearchLoader(String query);

    void saveTags();
}
