package com.pritelor.library.feature.bot.view.chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} to hold {@link CompoundItem}s.
 */
public abstract class CompoundItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Constructor.
     *
     * @param itemView Reference to a {@link View} to be held by this {@link CompoundItemViewHolder}
     */
    public CompoundItemViewHolder(View itemView) {
        // Subclasses receive bind() before the adapter sets the tag and click listener on
        // itemView.
        super(itemView);
    }

    /**
     * Bind a {@link CompoundItem} to the ViewHolder.
     *
     * @param compoundItem A {@link CompoundItem} to be bound to the holder
     */
    public abstract void bind(CompoundItem compoundItem);
}
