package com.pritelor.multievent.view.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of every row holder of the multi-event list.
 */
public abstract class MEGViewHolder extends RecyclerView.ViewHolder {
    MEGViewHolder(View itemView) {
        super(itemView);
    }
}
