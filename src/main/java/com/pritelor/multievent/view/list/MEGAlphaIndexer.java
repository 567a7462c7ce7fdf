/*
 * Supplies an alphabetical fast-scroll index over list rows, with "#" ahead of A to Z. The key is
 * an event's name or a header's title.
 */
package com.pritelor.multievent.view.list;

import com.pritelor.core.view.list.AlphaIndexer;
import com.pritelor.multievent.view.EventHeaderViewModel;
import com.pritelor.multievent.view.EventViewModel;
import com.pritelor.multievent.view.MEGViewModel;

public class MEGAlphaIndexer extends AlphaIndexer<MEGViewModel> {
    public MEGAlphaIndexer() {
        super("#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    protected String getSortKey(MEGViewModel viewModel) {
        String sortKey;
        if (viewModel instanceof EventViewModel) {
            sortKey = ((EventViewModel) viewModel).getName();
        } else if (viewModel instanceof EventHeaderViewModel) {
            sortKey = ((EventHeaderViewModel) viewModel).getTitle();
        } else {
            // Rows of any other type have no key.
            sortKey = null;
        }
        return sortKey;
    }
}
