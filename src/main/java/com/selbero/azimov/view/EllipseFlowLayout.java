/*
 * Lays out children left to right in rows, and wraps to a new row when the next child would pass
 * the right padding. After maxLines rows it stops and shows the ellipse view after the last child
 * that fits, labelled with the count of the rest. onMeasure finds firstHidden and sizes the
 * ellipse. Both onMeasure and onLayout place through layoutChildren, which reads the firstHidden
 * of the last measure, so a layout relies on a measure before it. addView, removeAllViews and
 * setEllipseView keep the ellipse as the last child, and itemCount leaves it out.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.EllipseHolder;

/**
 * A flow layout (children in rows, wrapping when a row is full) limited to a number of lines; the
 * children that don't fit are replaced by the ellipse view, which shows how many are left out.
 */
public class EllipseFlowLayout extends ViewGroup {

    /**
     * Gaps between children in a row and between rows, in pixels, read from dimension resources.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    private int maxLines = 0;
    private EllipseHolder ellipseHolder;
    private View ellipseView;
    /** index of the first child not shown, or -1 when all are shown */
    private int firstHidden = -1;
    /** right edge of the shown children, as found by the last layoutChildren */
    private int contentRight;

    public EllipseFlowLayout(Context context) {
        this(context, null);
    }

    public EllipseFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipseFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.flow_layout_horizontal_spacing);
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.flow_layout_vertical_spacing);
    }

    /**
     * @param maxLines the number of lines shown, 0 for no limit
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    /**
     * The view that stands for the children left out
     */
    public void setEllipseView(EllipseHolder holder) {
        // super.removeView is used so the old ellipse is detached directly. Its holder is replaced
        // just below.
        if (ellipseView != null) {
            super.removeView(ellipseView);
        }
        this.ellipseHolder = holder;
        this.ellipseView = holder != null ? holder.getView() : null;
        if (ellipseView != null) {
            // A view can have only one parent, so the ellipse is taken out of any other parent
            // before it is added here.
            if (ellipseView.getParent() instanceof ViewGroup) {
                ((ViewGroup) ellipseView.getParent()).removeView(ellipseView);
            }
            super.addView(ellipseView, -1, generateDefaultLayoutParams());
        }
        requestLayout();
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (ellipseView != null && child != ellipseView) {
            // the ellipse view stays the last child
            int last = indexOfChild(ellipseView);
            // An index of -1, or one past the ellipse, is moved to the ellipse's index, so the
            // child goes before it. For example, with three items and the ellipse at 3,
            // addView(child, -1) inserts at 3 and the ellipse moves to 4.
            if (index < 0 || index > last) {
                index = last;
            }
        }
        super.addView(child, index, params);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Clearing the children also removes the ellipse, so it is put back to keep it attached.
        if (ellipseView != null) {
            super.addView(ellipseView, -1, generateDefaultLayoutParams());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int itemCount() {
        int count = getChildCount();
        // Items are every child except the ellipse. They always come first, because the ellipse is
        // kept last.
        return (ellipseView != null && indexOfChild(ellipseView) >= 0) ? count - 1 : count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the right edge is Integer.MAX_VALUE, so everything fits on one line.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int right = width - getPaddingRight();
        int items = itemCount();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
        }

        int ellipseWidth = 0;
        if (ellipseView != null && ellipseHolder != null) {
            // size it for the widest label it may show
            ellipseHolder.setEllipseSize(items);
            ellipseView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            ellipseWidth = ellipseView.getMeasuredWidth() + horizontalSpacing;
        }

        // find the first child that does not fit in the allowed lines
        firstHidden = -1;
        int x = getPaddingLeft();
        int line = 1;
        for (int i = 0; i < items; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            // A child wraps only when it would overflow and is not first on its line, so a child
            // wider than the line still takes a line on its own.
            if (x + w > right && x > getPaddingLeft()) {
                line++;
                x = getPaddingLeft();
            }
            boolean lastLine = maxLines > 0 && line == maxLines;
            boolean moreAfter = i < items - 1;
            // A child is hidden when it falls beyond maxLines, or when it is on the last line with
            // children after it and leaves no room for the ellipse. Example: right 330, padding 0,
            // spacing 10, four items 100 wide, ellipseWidth 50, maxLines 1. Item 2 starts at x 220
            // and ends at 320, which fits, but 320 + 50 > 330, so firstHidden is 2 and the ellipse
            // shows 2.
            if ((maxLines > 0 && line > maxLines) || (lastLine && moreAfter && x + w + ellipseWidth > right)) {
                firstHidden = i;
                break;
            }
            x += w + horizontalSpacing;
        }

        if (ellipseView != null) {
            if (firstHidden >= 0 && ellipseHolder != null) {
                // After sizing for the widest label, the ellipse is measured again with the real
                // count of hidden items.
                ellipseHolder.setEllipseSize(items - firstHidden);
                ellipseView.setVisibility(View.VISIBLE);
                ellipseView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                ellipseView.setVisibility(View.GONE);
            }
        }

        // A dry run of the same placement gives the height and, through contentRight, the width
        // used.
        int height = layoutChildren(false, right);
        // With no width limit the view is as wide as its content; otherwise it takes the given
        // width.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? Math.max(getSuggestedMinimumWidth(), contentRight + getPaddingRight()) : width,
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(true, (r - l) - getPaddingRight());
    }

    /**
     * Place (or only measure) the shown children and the ellipse view
     *
     * @return the height used
     */
    private int layoutChildren(boolean place, int right) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int items = itemCount();
        // Children from index last on are hidden. With nothing hidden, last is the item count.
        int last = firstHidden >= 0 ? firstHidden : items;
        contentRight = getPaddingLeft();
        for (int i = 0; i < items; i++) {
            View child = getChildAt(i);
            if (i >= last) {
                if (place) {
                    // Hidden children are laid out at zero size, so no part of them shows.
                    child.layout(0, 0, 0, 0);
                }
                continue;
            }
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            if (place) {
                child.layout(x, y, x + w, y + h);
            }
            contentRight = Math.max(contentRight, x + w);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
        // The ellipse follows the last shown child and wraps by the same rule, so it can start a
        // line of its own.
        if (ellipseView != null && ellipseView.getVisibility() != View.GONE) {
            int w = ellipseView.getMeasuredWidth();
            int h = ellipseView.getMeasuredHeight();
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            if (place) {
                ellipseView.layout(x, y, x + w, y + h);
            }
            contentRight = Math.max(contentRight, x + w);
            lineHeight = Math.max(lineHeight, h);
        }
        // Height is the bottom of the last line plus the bottom padding. With no items it is only
        // the top and bottom padding.
        return y + lineHeight + getPaddingBottom();
    }
}
