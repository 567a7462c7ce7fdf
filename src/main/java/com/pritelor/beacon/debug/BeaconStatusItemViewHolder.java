/*
 * Wraps an inflated status row, looks up its title, value and checkbox views once, and lets the
 * adapter set the text and active state for each bound item.
 */
package com.pritelor.beacon.debug;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;

/**
 * Beacon status item view holder
 */
class BeaconStatusItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView valueView;
    private final CheckBox checkBox;

    private final int activeColor;
    private final int inactiveColor;

    BeaconStatusItemViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title);
        valueView = itemView.findViewById(R.id.value);
        checkBox = itemView.findViewById(R.id.checkbox);

        // Both colors are read once per holder rather than on every bind.
        activeColor = itemView.getContext().getColor(R.color.status_enabled);
        inactiveColor = itemView.getContext().getColor(R.color.status_disabled);
    }

    public void setActive(boolean active) {

        // The active flag drives both the value text color and the checkbox, so the two always
        // agree.
        if (active) {
            valueView.setTextColor(activeColor);
        } else {
            valueView.setTextColor(inactiveColor);
        }

        checkBox.setChecked(active);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
