/*
 * Shows a group header row by copying the header model's title into a text view, which is looked
 * up once when the holder is created.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.TextView;

import com.pritelor.multievent.view.EventHeaderViewModel;
import com.selbero.azimov.R;

public class MEGHeaderViewHolder extends MEGViewHolder
{
    private final TextView titleView;

    MEGHeaderViewHolder(View itemView)
    {
        super(itemView);
        titleView = itemView.findViewById(R.id.n7);
    }

    void bind(EventHeaderViewModel viewModel)
    {
        this.titleView.setText(viewModel.getTitle());
    }
}
