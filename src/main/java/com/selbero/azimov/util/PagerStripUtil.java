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
   * A null keyAffix becomes "" before it is passed to every theme lookup below.
   */
  public static void setupTabStrip(PagerSlidingTabStrip tabStrip, String keyAffix) {
    if (keyAffix == null) {
      keyAffix = "";
    }

    Context ctx = Controller.getAppContext();

    // ColorStateList uses the first matching state set. Selected must therefore precede the empty
    // catch-all set.
    ColorStateList textSelector = new ColorStateList(

        new int[][]{
            new int[]{android.R.attr.state_selected},
            new int[]{}
        },

        new int[]{
            GetColor.with(ctx).color(R.color.A1).keyAffix(keyAffix).get(),
            GetColor.with(ctx).color(R.color.z1).keyAffix(keyAffix).get()
        }

    );

    tabStrip.setTextColor(textSelector);
    tabStrip.setIndicatorHeight(GetDimension.with(ctx).resource(R.dimen.B).getPixels());
    // The underline is turned off here regardless of theme.
    tabStrip.setUnderlineHeight(0);
    tabStrip.setDividerColorResource(R.color.O1);
    tabStrip.setTabPaddingLeftRight(GetDimension.with(ctx).resource(R.dimen.C).getPixels());

    tabStrip.setTextSize(GetDimension.with(ctx).resource(R.dimen.D).getPixels());
    // All caps applies only when the integer resource equals 1.
    tabStrip.setAllCaps(GetDimension.with(ctx).resource(R.integer.N).getInteger() == 1);

    // Indicator and background colors are applied only when the lookup returns a value. Otherwise
    // the strip keeps what it already had.
    Integer color = GetColor.with(ctx).color(R.color.E1).keyAffix(keyAffix).get();
    if (color != null) {
      tabStrip.setIndicatorColor(color);
    }

    color = GetColor.with(ctx).color(R.color.y1).keyAffix(keyAffix).get();
    if (color != null) {
      tabStrip.setBackgroundColor(color);
    }

    Integer textStyle = GetDimension.with(ctx).resource(R.integer.M).getInteger();
    if (textStyle != null) {
      tabStrip.setTextStyle(textStyle);
    }

    Drawable stateDrawable;
    Drawable stateDrawablePressed;
    Drawable stateDrawableSelected;
    Drawable stateDrawableEmpty;

    // Default and empty states are built from the same color resource.
    stateDrawablePressed = DrawableBuilder.with(ctx).color(R.color.C1).keyAffix(keyAffix).build();
    stateDrawableSelected = DrawableBuilder.with(ctx).color(R.color.D1).keyAffix(keyAffix).build();
    stateDrawableEmpty = DrawableBuilder.with(ctx).color(R.color.B1).keyAffix(keyAffix).build();
    stateDrawable = DrawableBuilder.with(ctx).color(R.color.B1).keyAffix(keyAffix).build();

    // Set the background for each of the tabs
    StateListDrawable stateList = new StateListDrawable();
    // StateListDrawable takes the first matching entry. Pressed wins over selected, and the empty
    // set must stay last as the fallback.
    stateList.addState(new int[]{android.R.attr.state_pressed}, stateDrawablePressed);
    stateList.addState(new int[]{android.R.attr.state_selected}, stateDrawableSelected);
    stateList.addState(new int[]{android.R.attr.state_empty}, stateDrawableEmpty);
    stateList.addState(new int[]{}, stateDrawable);
    tabStrip.setTabBackgroundStateListDrawable(stateList);
  }
}
