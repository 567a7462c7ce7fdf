/*
 * Base row holder for events that forwards taps on the whole row to a selection listener, passing
 * the model the row currently shows; subclasses extend bind and call it first.
 */
package com.pritelor.multievent.view.list;

import android.view.View;

import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;

/**
 * Base view holder for list data
 */
class MEGEventViewHolder extends MEGViewHolder
{
    private final EventSelectedListener listener;

    MEGEventViewHolder(View itemView, EventSelectedListener listener)
    {
        super(itemView);
        this.listener = listener;
    }

    private void onItemClick(EventViewModel viewModel, View view)
    {
        listener.onEventSelected(viewModel);
    }

    void bind(EventViewModel viewModel)
    {
        // Replaced on every bind, so a recycled row reports the model it shows now.
        itemView.setOnClickListener(view -> this.onItemClick(viewModel, view));
    }
}
