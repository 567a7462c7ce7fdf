/*
 * Stand-in for recyclerviewfastscroller (xyz.danoz, 0.1.3): the served library is built on the
 * support library's android.support.v7.widget.RecyclerView, which the app (AndroidX) does not
 * have. Written from the project's callers only (MEGEventListFragment, layout meg_c0): a
 * vertical bar with a handle; dragging it scrolls the AndroidX RecyclerView, scrolling the list
 * moves the handle.
 */
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;
    private SectionTitleIndicator sectionIndicator;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            float progress = range <= 0 ? 0f : recyclerView.computeVerticalScrollOffset() / (float) range;
            moveHandleToPosition(progress);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The real library reads its bar and handle colors and backgrounds from styling
        // attributes; this stub ignores attrs beyond passing them to FrameLayout, so it draws no
        // bar and its handle is always a gray 8 by 48 dp view at the top end.
        float density = context.getResources().getDisplayMetrics().density;
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        addView(handle, new LayoutParams((int) (8 * density), (int) (48 * density),
                android.view.Gravity.END | android.view.Gravity.TOP));
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSectionIndicator(SectionTitleIndicator sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    /**
     * Places the handle at the given fraction (0..1) of the bar's height.
     */
    public void moveHandleToPosition(float progress) {
        float range = getHeight() - handle.getHeight();
        handle.setY(Math.max(0, range) * Math.max(0f, Math.min(1f, progress)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float progress = getHeight() <= 0 ? 0f : Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                moveHandleToPosition(progress);
                scrollListTo(progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sectionIndicator != null) {
                    sectionIndicator.setVisibility(INVISIBLE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @SuppressWarnings("unchecked")
    private void scrollListTo(float progress) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int position = Math.min(count - 1, (int) (progress * count));
        recyclerView.scrollToPosition(position);

        // The indicator shows the section of the position when the adapter indexes its sections.
        if (sectionIndicator != null && adapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            Object[] sections = indexer.getSections();
            int section = indexer.getSectionForPosition(position);
            if (sections != null && section >= 0 && section < sections.length) {
                sectionIndicator.setSection(sections[section]);
                sectionIndicator.setProgress(progress);
                sectionIndicator.setVisibility(VISIBLE);
            }
        }
    }
}
