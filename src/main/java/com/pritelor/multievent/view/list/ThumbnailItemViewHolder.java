/*
 * Binds the "list" row: after the base event holder's bind it fills the name, dates and place and
 * starts loading the thumbnail from its URL. The views are found once per holder and rewritten on
 * every bind, since holders are recycled.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;

/**
 * The "list" row: a thumbnail beside the event's name, dates and place.
 */
class ThumbnailItemViewHolder extends MEGEventViewHolder {
    private final ImageView thumbnailView;
    private final TextView titleView;
    private final TextView dateView;
    private final TextView locationView;

    ThumbnailItemViewHolder(View itemView, EventSelectedListener listener) {
        super(itemView, listener);
        thumbnailView = itemView.findViewById(R.id.meg_thumbnail);
        titleView = itemView.findViewById(R.id.meg_title);
        dateView = itemView.findViewById(R.id.meg_date);
        locationView = itemView.findViewById(R.id.meg_location);
    }

    @Override
    void bind(EventViewModel viewModel) {
        super.bind(viewModel);
        titleView.setText(viewModel.getName());
        dateView.setText(viewModel.getDateText());
        locationView.setText(viewModel.getLocationText());
        // Visibility is set on every bind because a recycled holder may still be hidden from a
        // previous event; an empty place hides the line, and a null place text would throw here.
        locationView.setVisibility(viewModel.getLocationText().isEmpty() ? View.GONE : View.VISIBLE);
        ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.ofUrl(thumbnailView, viewModel.getThumbnailUrl());
        // The image request is configured before start runs it.
        populateImageView.setPlaceholderRes(R.drawable.S0);
        populateImageView.start();
    }
}
