/*
 * Shows attendee tag view models as a RecyclerView list, one attendee_tag_item row per model. Each
 * row holder gets its model and the shared AttendeeTagsView, so a tap on any row is reported to
 * that one view.
 */
package com.pritelor.core.fragment.attendeetags.adapter;

import com.selbero.azimov.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.attendeetags.AttendeeTagsView;
import com.pritelor.core.fragment.attendeetags.AttendeeTagsViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AttendeeTagsAdapter extends RecyclerView.Adapter<AttendeeTagsViewHolder> {

    /**
     * Starts as the shared immutable empty list, so getItemCount returns 0 until setItems is first
     * called.
     */
    private List<AttendeeTagsViewModel> items = Collections.EMPTY_LIST;
    private AttendeeTagsView view;

    public AttendeeTagsAdapter(AttendeeTagsView view) {
        this.view = view;
    }

    @Override
    public void onBindViewHolder(AttendeeTagsViewHolder holder, int position) {
        holder.bind(items.get(position), view);
    }

    @Override
    public AttendeeTagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendee_tag_item, parent, false);
        return new AttendeeTagsViewHolder(v);
    }

    /**
     * Copies the collection, so later changes to the caller's collection don't reach the list. No
     * change notification is sent here.
     */
    public void setItems(Collection<AttendeeTagsViewModel> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
