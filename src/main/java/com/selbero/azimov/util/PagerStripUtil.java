/*
 * Styles a PagerSlidingTabStrip from theme colors, dimensions and integers. Each color lookup
 * takes an optional suffix, so one screen can use its own variant of the shared theme keys. The
 * strip gets a selected/unselected text color list, fixed sizes, optional indicator and background
 * colors, and a per-state tab background.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme.DrawableBuilder;
import com.selbero.azimov.model.Theme.GetColor;
import com.selbero.azimov.model.Theme.GetDimension;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public class PagerStripUtil {

  public static void setupTabStrip(PagerSlidingTabStrip tabStrip) {
    setupTabStrip(tabStrip, null);
  }

  /**
   * A null keyAffix becomes "", which makes each lookup use the plain resource key.
   */
  public static void setupTabStrip(PagerSlidingTabStrip tabStrip, String keyAffix) {
    if (keyAffix == null) {
      keyAffix = "";
    }

    Context ctx = Controller.getAppContext();

    // ColorStateList returns the first state set that matches, so the selected color must come
    // before the empty catch-all set.
    ColorStateList textSelector = new ColorStateList(

        new int[][]{
            new int[]{android.R.attr.state_selected},
            new int[]{}
        },

        new int[]{
            GetColor.create(ctx).setResource(R.color.A1).setSuffix(keyAffix).resolve(),
            GetColor.create(ctx).setResource(R.color.z1).setSuffix(keyAffix).resolve()
        }

    );

    tabStrip.setTextColor(textSelector);
    tabStrip.setIndicatorHeight(GetDimension.create(ctx).setResource(R.dimen.B).resolveInt());
    // The underline is turned off, leaving only the indicator under the selected tab.
    tabStrip.setUnderlineHeight(0);
    tabStrip.setDividerColorResource(R.color.O1);
    tabStrip.setTabPaddingLeftRight(GetDimension.create(ctx).setResource(R.dimen.C).resolveInt());

    tabStrip.setTextSize(GetDimension.create(ctx).setResource(R.dimen.D).resolveInt());
    // Integer resources are read through GetDimension as well; all-caps is turned on only when the
    // value is exactly 1.
    tabStrip.setAllCaps(GetDimension.create(ctx).setResource(R.integer.N).resolveInteger() == 1);

    // The indicator and background colors are applied only when the theme resolves them, so
    // otherwise the strip keeps its own defaults.
    Integer color = GetColor.create(ctx).setResource(R.color.E1).setSuffix(keyAffix).resolve();
    if (color != null) {
      tabStrip.setIndicatorColor(color);
    }

    color = GetColor.create(ctx).setResource(R.color.y1).setSuffix(keyAffix).resolve();
    if (color != null) {
      tabStrip.setBackgroundColor(color);
    }

    Integer textStyle = GetDimension.create(ctx).setResource(R.integer.M).resolveInteger();
    if (textStyle != null) {
      tabStrip.setTextStyle(textStyle);
    }

    // Each drawable is built separately, including the two made from the same color resource, so
    // no single instance is registered for two states.
    Drawable stateDrawable;
    Drawable stateDrawablePressed;
    Drawable stateDrawableSelected;
    Drawable stateDrawableEmpty;

    stateDrawablePressed = DrawableBuilder.create(ctx).setResource(R.color.C1).setSuffix(keyAffix).build();
    stateDrawableSelected = DrawableBuilder.create(ctx).setResource(R.color.D1).setSuffix(keyAffix).build();
    stateDrawableEmpty = DrawableBuilder.create(ctx).setResource(R.color.B1).setSuffix(keyAffix).build();
    stateDrawable = DrawableBuilder.create(ctx).setResource(R.color.B1).setSuffix(keyAffix).build();

    // Set the background for each of the tabs
    StateListDrawable stateList = new StateListDrawable();
    // StateListDrawable also picks the first matching entry, so a tab that is both pressed and
    // selected shows the pressed background.
    stateList.addState(new int[]{android.R.attr.state_pressed}, stateDrawablePressed);
    stateList.addState(new int[]{android.R.attr.state_selected}, stateDrawableSelected);
    stateList.addState(new int[]{android.R.attr.state_empty}, stateDrawableEmpty);
    // The empty state set matches any state and must stay last as the fallback.
    stateList.addState(new int[]{}, stateDrawable);
    tabStrip.setTabBackgroundStateListDrawable(stateList);
  }
}
