/*
 * Stand-in for recyclerviewfastscroller (xyz.danoz, 0.1.3): the served library is built on the
 * support library's android.support.v7.widget.RecyclerView, which the app (AndroidX) does not
 * have. Written from the project's callers only (SectionScrollIndicator,
 * VerticalRecyclerViewFastScroller's stand-in).
 */
package xyz.danoz.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A bubble beside the fast scroller that shows the title of the section being scrolled through.
 *
 * @param <T> the section type the adapter's indexer hands out
 */
public abstract class SectionTitleIndicator<T> extends FrameLayout {

    private final TextView titleView;

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0xCC333333);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Shown only while the handle is dragged.
        setVisibility(INVISIBLE);
    }

    /**
     * Shows the given section.
     */
    public abstract void setSection(T section);

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Places the bubble at the given fraction (0..1) of the parent's height.
     */
    public void setProgress(float progress) {
        float range = getHeight() > 0 && getParent() instanceof android.view.View
                ? ((android.view.View) getParent()).getHeight() - getHeight() : 0;
        setY(Math.max(0, range) * progress);
    }
}
