/*
 * Feeds a RecyclerView from one mixed list of section headers and status rows, choosing a header
 * or an item layout per position. getItemViewType tags each element, onCreateViewHolder picks the
 * layout from that tag, and onBindViewHolder casts both the holder and the element by the same tag
 * before copying fields into views.
 */
package com.pritelor.beacon.debug;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Beacon status adapter
 */
class BeaconStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any element that is not a BeaconStatusHeader is treated as a BeaconStatusItem, so an element
     * of another type fails with a cast error when bound.
     */
    private List<Object> items = new ArrayList<>();

    private void bindHeader(BeaconStatusHeaderViewHolder holder, int position) {
        BeaconStatusHeader item = (BeaconStatusHeader) items.get(position);

        holder.setTitle(item.title);
    }

    private void bindItem(BeaconStatusItemViewHolder holder, int position) {
        BeaconStatusItem item = (BeaconStatusItem) items.get(position);

        holder.setTitle(item.title);
        holder.setValue(item.value);
        holder.setActive(item.active);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof BeaconStatusHeader ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own type is used, and it matches the element because both come from
        // getItemViewType for this position.
        if (holder.getItemViewType() == 0) {
            bindHeader((BeaconStatusHeaderViewHolder)holder, position);
        } else {
            bindItem((BeaconStatusItemViewHolder)holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 0) {
            View view = inflater.inflate(R.layout.beacon_status_header, parent, false);

            viewHolder = new BeaconStatusHeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.beacon_status_item, parent, false);

            viewHolder = new BeaconStatusItemViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<Object> items) {
        // The caller's list is kept by reference and every row is redrawn; later changes to that
        // list show only after another notify.
        this.items = items;

        notifyDataSetChanged();
    }
}
