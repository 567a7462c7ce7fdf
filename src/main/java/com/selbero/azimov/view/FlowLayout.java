package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;

/**
 * This is a special layout replicating a Flow Layout: children are placed
 * in rows, wrapping to a new row when the width is exceeded
 */
public class FlowLayout extends ViewGroup {

    /** The horizontal spacing. */
    private int horizontalSpacing;

    /** The vertical spacing. */
    private int verticalSpacing;

    /** Maximum rows to lay out */
    private int maxRows;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        readAttributes(attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
        // Spacing comes from dimension resources rather than XML attributes, so every FlowLayout
        // instance uses the same gaps.
        loadDimensions();
    }

    /**
     * Load the dimension resources:
     */
    private void loadDimensions() {
        // Set the spacing
        horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.flow_layout_horizontal_spacing);
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.flow_layout_vertical_spacing);
    }

    /**
     * Read the values from the TypedArray if passed in the XML file
     *
     * @param attrs the attribute set
     */
    private void readAttributes(AttributeSet attrs) {

        // Default style attribute and resource are both 0, so no default style contributes values
        // here.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.FlowLayout,
                0,
                0);

        try {
            // max rows
            maxRows = a.getInteger(R.styleable.FlowLayout_maxRows, 0);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading fails.
            a.recycle();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Get the paddings
        final int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // The width of the container
        final int width = r - l;
        // Placement follows the same wrapping rules as onMeasure, so children land inside the
        // measured height. A maxRows of 0 means no row limit.
        int x = paddingLeft;
        int y = paddingTop;
        int maxHeight = 0;
        int rowCount = 0;

        // Place all the children...
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // NO-op when it was declared gone!
            if (child.getVisibility() == View.GONE)
                continue;

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            maxHeight = Math.max(childHeight, maxHeight);

            // Check max rows
            final boolean shouldCropRows = maxRows != 0;

            // Prepare the coords
            if (x + childWidth + getPaddingRight() > width) {
                // Wrap to a new row
                rowCount++;

                // Check if we should crop it
                if (shouldCropRows && rowCount >= maxRows) {
                    // Break out of the loop!
                    break;
                }

                // Only reached while the row limit allows it. rowCount counts wraps, so with
                // maxRows 2 the second wrap breaks the loop: two rows are shown and the remaining
                // children are not laid out.
                x = getPaddingLeft();
                y += verticalSpacing + maxHeight;
                // The new row's height starts from the child that wrapped.
                maxHeight = childHeight;
            }

            // Layout the child
            child.layout(x, y, x + childWidth, y + childHeight);

            // Prepare the horizontal spacing
            x += childWidth + horizontalSpacing;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the paddings
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // Set the width calculation
        int size = 100;
        // resolveSize returns the spec size for EXACTLY, the smaller of 100 and the spec for
        // AT_MOST, and 100 for UNSPECIFIED. For example, AT_MOST 400 gives a width of 100.
        int width = ViewGroup.resolveSize(size, widthMeasureSpec);

        int x = paddingLeft;
        int y = paddingTop;
        int maxHeight = 0;
        int rowCount = 0;

        // Place all the children...
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // NO-op when it was declared gone!
            if (child.getVisibility() == View.GONE)
                continue;

            // Measure the current child
            child.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height)
            );

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            maxHeight = Math.max(childHeight, maxHeight);

            // Check max rows
            final boolean shouldCropRows = maxRows != 0;

            // Prepare the coords
            if (x + childWidth + getPaddingRight() > width) {
                // Wrap to a new row
                rowCount++;

                // Check if we should crop it
                if (shouldCropRows && rowCount >= maxRows) {
                    // Break out of the loop!
                    break;
                }

                x = getPaddingLeft();
                y += verticalSpacing + maxHeight;
                maxHeight = childHeight;
            }

            // Prepare the horizontal spacing
            x += childWidth + horizontalSpacing;
        }

        // Height is the top of the last row plus its tallest child and the bottom padding. For
        // example, top padding 8, spacing 6, two rows of 40 and bottom padding 8 give 8+40+6+40+8
        // = 102.
        int height = ViewGroup.resolveSize(y + maxHeight + getPaddingBottom(), heightMeasureSpec);

        // Set the dimensions:
        setMeasuredDimension(width, height);
    }


}
