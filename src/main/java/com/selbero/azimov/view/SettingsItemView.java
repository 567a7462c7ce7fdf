/*
 * Builds a settings row in code, with a weighted text column on the left and a check control on
 * the right. The check control takes no taps of its own, so a tap anywhere on the row goes to the
 * row's internal listener. That listener flips the control, then calls the listener stored by the
 * overridden setOnClickListener. A checked-change listener, if one is set, also hears the flip,
 * and setChecked changes the state without calling the row's click listener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A row of the settings screen: a title and a subtitle with an on / off switch. A tap on the row
 * flips the switch, then tells the row's click listener (which reads the new state).
 */
public class SettingsItemView extends LinearLayout {

    private final TextView titleView;
    private final TextView subtitleView;
    /**
     * Created by createCheckView, so a subclass chooses the control.
     */
    private final CompoundButton checkView;
    private OnClickListener clickListener;

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp gives the side padding; half of it is used top and bottom, and three times it (48
        // dp) is the minimum row height.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        setMinimumHeight(padding * 3);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new AzimovTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        subtitleView = new AzimovTextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Hidden until setSubtitle gets non-empty text.
        subtitleView.setVisibility(GONE);
        texts.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        texts.addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the texts take all the width the control leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        // Called from this constructor, so an override runs before the subclass's own fields are
        // set and should use only its argument.
        checkView = createCheckView(context);
        // Not clickable or focusable, so taps and focus go to the row and the state flips only
        // once per tap.
        checkView.setClickable(false);
        checkView.setFocusable(false);
        addView(checkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Uses super because this class's setOnClickListener only stores the outside listener,
        // which keeps this internal listener in place.
        super.setOnClickListener(v -> {
            if (!isEnabled()) {
                return;
            }
            // Flipped before the outside listener runs, so that listener reads the new state
            // through isChecked.
            checkView.toggle();
            if (clickListener != null) {
                clickListener.onClick(SettingsItemView.this);
            }
        });
    }

    /**
     * @return the on / off control shown at the end of the row
     */
    protected CompoundButton createCheckView(Context context) {
        return new SwitchCompat(context);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public boolean isChecked() {
        return checkView.isChecked();
    }

    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkView.setOnCheckedChangeListener(listener);
    }

    /**
     * Told after a tap on the row flipped the switch
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        checkView.setEnabled(enabled);
        // Half opacity marks the disabled row, and the row listener above also ignores taps while
        // disabled.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
