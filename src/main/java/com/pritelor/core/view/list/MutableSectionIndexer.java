package com.pritelor.core.view.list;

import android.widget.SectionIndexer;

/**
 * Allows mutation of the backing indexer.
 *
 */
public interface MutableSectionIndexer<T> extends SectionIndexer {

    /**
     * Add new items to the indexer.
     *
     * @param newItems
     */
    public void addItems(T newItems);

    /**
     * Set new items.
     */
    public void setItems(T newItems);
}
