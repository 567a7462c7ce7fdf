/*
 * A TextView that takes its typeface and style from CustomFont outside the layout editor, and that
 * can be checked. The checked flag adds state_checked to the drawable state so state-list
 * backgrounds and colors can react to it. Three constructors apply the custom font at creation.
 * The (Context, int) constructor skips that step and only sets a style, which still passes through
 * the setTypeface override.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import com.selbero.azimov.util.CustomFont;

/**
 * Extension of TextView with custom typeface support.
 */
public class AzimovTextView extends AppCompatTextView implements Checkable {

    private boolean checked;

    public AzimovTextView(Context context) {
        super(context);
        initFont(context);
    }

    /**
     * No initFont here; the style given is routed through the overridden setTypeface below.
     */
    public AzimovTextView(Context context, int style) {
        super(context);
        setTypeface(null, style);
    }

    public AzimovTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }

    public AzimovTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context);
    }

    private void initFont(Context context) {
        // do not apply if in edit mode
        if (!isInEditMode()) {
            CustomFont.getInstance(context).applyToView(this);
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // in edit mode just use default implementation
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else if (!CustomFont.getInstance(getContext()).applyTypefaceStyle(this, style, true)) {
            // if unable to apply, revert to default implementation
            super.setTypeface(tf, style);
        }
    }

    // Checked implementation.

    @Override
    public void setChecked(boolean checked) {
        // Returning early avoids a needless drawable-state refresh when nothing changed.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
