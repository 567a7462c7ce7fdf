/*
 * Wraps an inflated header row and looks up its title TextView once, so binding a reused row only
 * replaces the text.
 */
package com.pritelor.beacon.debug;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;

/**
 * Beacon status header view holder
 */
class BeaconStatusHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;

    BeaconStatusHeaderViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
