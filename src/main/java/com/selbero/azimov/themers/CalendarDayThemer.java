package com.selbero.azimov.themers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

/**
 * A themer for calendar items.
 *
 */
public class CalendarDayThemer {

    /**
     * We cache the context for re-use
     */
    private final Context mContext = Controller.getAppContext();

    /**
     * Text color state list
     */
    private ColorStateList mTextColors;

    /**
     * Compact boolean
     */
    private final boolean mCompact;

    /**
     * Constructor
     */
    public CalendarDayThemer() {
        // Field initializers run before this body, so mContext is already set when the colors are
        // resolved here.
        initTextColors();

        // Set if we are compact
        final Theme.GetDimension gDimension = Theme.GetDimension.create(mContext);
        gDimension.setResource(R.integer.J);
        // Compact only when the resolved integer is exactly 1; 0 or any other value means not
        // compact.
        mCompact = gDimension.resolveInteger() == 1;
    }

    /**
     * Is compact mode
     */
    public boolean isCompact() {
        return mCompact;
    }

    /**
     * Initialize the text colors
     */
    private void initTextColors() {
        // A ColorStateList uses the first entry whose states all match, so selected wins over
        // pressed. The empty set must stay last as the fallback. Each row pairs with the same
        // index in stateColors.
        final int[][] states = {
            { android.R.attr.state_selected },
            { android.R.attr.state_pressed },
            new int[] {}, };

        final int[] stateColors = new int[3];
        final Theme.GetColor selectedColor = Theme.GetColor.create(mContext);
        selectedColor.setResource(R.color.t1);
        stateColors[0] = selectedColor.resolve();
        final Theme.GetColor pressedColor = Theme.GetColor.create(mContext);
        pressedColor.setResource(R.color.v1);
        stateColors[1] = pressedColor.resolve();
        final Theme.GetColor normalColor = Theme.GetColor.create(mContext);
        normalColor.setResource(R.color.u1);
        stateColors[2] = normalColor.resolve();

        mTextColors = new ColorStateList(states, stateColors);
    }

    /**
     * Apply the text color
     * 
     * @param textView the view to color
     */
    public void applyTextColor(final TextView textView) {
        textView.setTextColor(mTextColors);
    }

    /**
     * Apply the day text size
     * 
     * @param textId the dimension resource of the text size
     * @param textView the view to size
     */
    public void applyTextSize(final int textId, final TextView textView) {
        final Theme.GetDimension gDimension = Theme.GetDimension.create(mContext);
        gDimension.setResource(textId);
        final Float sizePx = gDimension.resolveDimensionPixels();
        textView.setTextSize(sizePx);
    }

    /**
     * Apply the state background
     * 
     * @param view the view to apply the background to
     */
    public void applyBackground(final View view) {
        // StateListDrawable also takes the first matching entry, so here pressed wins over
        // selected, the reverse of the text color order.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_pressed },
                Theme.getDrawable("sliding_tab_item_bg_color_pressed", true));
        background.addState(
                new int[] { android.R.attr.state_selected },
                Theme.getDrawable("sliding_tab_item_bg_color_checked", true));
        // An empty state set matches any state, so it has to be added after the specific ones.
        background
                .addState(new int[] {}, Theme.getDrawable("sliding_tab_item_bg_color_normal", true));
        background.addState(new int[] { android.R.attr.state_empty }, Theme.getDrawable(
                "sliding_tab_item_bg_color_normal", true));
        Reflect.setBackground(view, background);
    }
}
