/*
 * An event tile that keeps the click handling of its base class and also loads the event's image
 * URL into an image view, with a placeholder drawable.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;

import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;

class ImageTileViewHolder extends MEGEventViewHolder {
    private final ImageView imageView;

    ImageTileViewHolder(View itemView, EventSelectedListener listener) {
        super(itemView, listener);
        imageView = itemView.findViewById(R.id.i3);
    }

    @Override
    void bind(EventViewModel viewModel) {
        // Without this call, taps on a recycled tile would report the event it showed before, or
        // nothing at all.
        super.bind(viewModel);
        ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.of(imageView, viewModel.getImageUrl());
        populateImageView.setPlaceholderRes(R.drawable.S0);
        populateImageView.start();
    }
}
