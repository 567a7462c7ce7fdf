/*
 * Holds one tag row's text view. On bind it shows the model's title and sends a tap on the row to
 * the AttendeeTagsView with the model's tag.
 */
package com.pritelor.core.fragment.attendeetags.adapter;

import com.selbero.azimov.R;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.attendeetags.AttendeeTagsView;
import com.pritelor.core.fragment.attendeetags.AttendeeTagsViewModel;
import com.selbero.azimov.view.AzimovTextView;

public class AttendeeTagsViewHolder extends RecyclerView.ViewHolder {

    private AzimovTextView textView;

    public AttendeeTagsViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.attendee_tag_text);

    }

    public void bind(final AttendeeTagsViewModel model, final AttendeeTagsView attendeeTagsView) {
        textView.setText(model.getTitle());

        // Each bind sets a new listener that replaces the old one, so a recycled row reports the
        // tag of the model bound to it last.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendeeTagsView.onTagClicked(model.getTag());
            }
        });
    }
}
