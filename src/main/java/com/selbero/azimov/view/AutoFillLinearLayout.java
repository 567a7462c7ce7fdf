/*
 * Linear layout that, after a normal measure pass, widens its children so their widths fill any
 * leftover horizontal space.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class AutoFillLinearLayout extends LinearLayout {
  public AutoFillLinearLayout(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int count = getChildCount();
    if (count > 0) {
      int combinedChildrenWidth = 0;
      for (int i = 0; i < count; ++i) {
        View cView = getChildAt(i);
        if (cView != null) {
          combinedChildrenWidth += cView.getMeasuredWidth();
        }
      }

      int width = getMeasuredWidth();

      if (width > combinedChildrenWidth) {
        // Spread the remaining width evenly over the children
        int childWidth = (width - combinedChildrenWidth) / count;

        for (int i = 0; i < count; ++i) {
          View cView = getChildAt(i);
          LayoutParams cParams = (LayoutParams) cView.getLayoutParams();
          // Each height is remeasured from the child's own height param minus vertical padding;
          // the layout's own measured size is not changed.
          int childheightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
              getPaddingTop() + getPaddingBottom(), cParams.height);
          int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cView.getMeasuredWidth() + childWidth, MeasureSpec.EXACTLY);
          cView.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }
      }

    }
  }
}
