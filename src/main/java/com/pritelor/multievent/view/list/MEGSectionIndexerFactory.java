package com.pritelor.multievent.view.list;

import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.multievent.domain.EventSort;
import com.pritelor.multievent.view.MEGViewModel;

import java.util.List;

/**
 * The fast-scroll indexer for a sort: letters for the alphabetical sort (kind 2), none otherwise.
 */
public class MEGSectionIndexerFactory {
    public MutableSectionIndexer<List<MEGViewModel>> create(EventSort sort) {
        if (sort != null && sort.getKind() == 2) {
            return new MEGAlphaIndexer();
        }
        return null;
    }
}
