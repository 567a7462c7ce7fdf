package com.selbero.azimov.view;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * Slides a header up (and / or a footer down) out of the way while a list scrolls down, and back
 * while it scrolls up.
 */
public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    /**
     * Which views return
     */
    public enum QuickReturnType {
        HEADER,
        FOOTER,
        BOTH
    }

    private final QuickReturnType quickReturnType;
    private final View headerView;
    private final int minHeaderTranslation;
    private final View footerView;
    private final int minFooterTranslation;

    private final SparseIntArray itemHeights = new SparseIntArray();
    private int prevScrollY = 0;
    private boolean first = true;
    private int headerDiffTotal = 0;
    private int footerDiffTotal = 0;
    private boolean headerHidden = false;
    private boolean footerHidden = false;

    /**
     * @param headerHeight how far the header moves up (its height; the sign is ignored)
     * @param footerHeight how far the footer moves down (its height; the sign is ignored)
     */
    public QuickReturnListViewOnScrollListener(QuickReturnType quickReturnType, View headerView, int headerHeight,
                                               View footerView, int footerHeight) {
        this.quickReturnType = quickReturnType;
        this.headerView = headerView;
        this.minHeaderTranslation = -Math.abs(headerHeight);
        this.footerView = footerView;
        this.minFooterTranslation = Math.abs(footerHeight);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listView.getChildCount() == 0) {
            return;
        }
        // remember the heights seen, to turn the first visible item into a scroll offset
        for (int i = 0; i < listView.getChildCount(); i++) {
            itemHeights.put(firstVisibleItem + i, listView.getChildAt(i).getHeight());
        }
        int scrollY = -listView.getChildAt(0).getTop();
        for (int i = 0; i < firstVisibleItem; i++) {
            scrollY += itemHeights.get(i, 0);
        }
        if (first) {
            first = false;
            prevScrollY = scrollY;
            return;
        }
        int diff = prevScrollY - scrollY;
        prevScrollY = scrollY;
        if (diff == 0) {
            return;
        }

        if ((quickReturnType == QuickReturnType.HEADER || quickReturnType == QuickReturnType.BOTH) && headerView != null) {
            headerDiffTotal = Math.max(Math.min(headerDiffTotal + diff, 0), minHeaderTranslation);
            headerView.setTranslationY(headerDiffTotal);
            boolean hidden = minHeaderTranslation != 0 && headerDiffTotal == minHeaderTranslation;
            if (hidden != headerHidden) {
                headerHidden = hidden;
                onStateChanged(QuickReturnType.HEADER, hidden);
            }
        }
        if ((quickReturnType == QuickReturnType.FOOTER || quickReturnType == QuickReturnType.BOTH) && footerView != null) {
            footerDiffTotal = Math.max(Math.min(footerDiffTotal - diff, minFooterTranslation), 0);
            footerView.setTranslationY(footerDiffTotal);
            boolean hidden = minFooterTranslation != 0 && footerDiffTotal == minFooterTranslation;
            if (hidden != footerHidden) {
                footerHidden = hidden;
                onStateChanged(QuickReturnType.FOOTER, hidden);
            }
        }
    }

    /**
     * A view was hidden (change true) or is shown again (change false)
     */
    public void onStateChanged(QuickReturnType quickReturnType, boolean change) {
    }
}
