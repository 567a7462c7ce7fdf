package com.pritelor.library.feature.bot.view.chat;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;

/**
 * A view holder that is used for the loading more header.
 */
public class HeaderMessageViewHolder extends RecyclerView.ViewHolder {
    final ProgressBar progressBar;

    /**
     * Constructor.
     *
     * @param view {@link View} to be displayed for this {@link HeaderMessageViewHolder}.
     */
    public HeaderMessageViewHolder(View view) {
        super(view);
        // This id comes from the com.selbero.azimov resources, not the bot module's R.
        // Visibility is set by ChatMessageAdapter on bind.
        progressBar = view.findViewById(R.id.O4);
    }
}
