package com.selbero.azimov.viewholders;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An {@link RecyclerView.ItemDecoration} that spaces the cells of a grid, taking the span sizes
 * of a {@link GridLayoutManager} into account.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    /**
     * Adds the spacing around each item, as described below.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        // the current position in the grid
        int currentGridPosition = position % spanCount;
        // Integer division already floors, so Math.floor has no effect here.
        int currentGridRow = (int) Math.floor(position / spanCount);
        int span = 1;
        // For a grid, the span lookup replaces the column and row so that wide cells are measured
        // correctly.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup spanSizeLookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            span = spanSizeLookup.getSpanSize(position);
            currentGridPosition = spanSizeLookup.getSpanIndex(position, spanCount);
            currentGridRow = spanSizeLookup.getSpanGroupIndex(position, spanCount);
        }

        // position 0 only gets a bottom spacing when the flag is set
        if (position == 0 && includeEdge) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = spacing;
        } else {
            // left decreases the higher the position
            outRect.left = spacing - currentGridPosition * spacing / spanCount;
            // right increases the higher the position
            outRect.right = (currentGridPosition + span) * spacing / spanCount;
            // top is only set for the first row
            if (currentGridRow == 0) {
                // Rows after the first get no top offset here. The previous row's bottom gap
                // separates them.
                outRect.top = spacing;
            }
            // the bottom is always set to spacing
            outRect.bottom = spacing;
        }
    }
}
