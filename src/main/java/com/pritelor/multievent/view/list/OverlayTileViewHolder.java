/*
 * Binds the overlay tile row: the image tile bind of ImageTileViewHolder runs first, then the
 * event's name and dates are written into the text views laid over the tile.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.TextView;

import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;

/**
 * The "tile_overlay" row: the event's image tile with its name and dates laid over it.
 */
class OverlayTileViewHolder extends ImageTileViewHolder {
    private final TextView titleView;
    private final TextView dateView;

    OverlayTileViewHolder(View itemView, EventSelectedListener listener) {
        // The text views are found once per holder and rewritten on every bind, since holders are
        // recycled.
        super(itemView, listener);
        titleView = itemView.findViewById(R.id.meg_title);
        dateView = itemView.findViewById(R.id.meg_date);
    }

    @Override
    void bind(EventViewModel viewModel) {
        super.bind(viewModel);
        titleView.setText(viewModel.getName());
        dateView.setText(viewModel.getDateText());
    }
}
