/*
 * Backs a RecyclerView with a mixed list of event rows and group headers, using one event row
 * style for the whole list, picked from a list-type string. Items arrive either as a full
 * replacement through setData or in batches through addItems. Fast-scroll section lookups go to an
 * optional indexer set from outside. While no indexer is set, they get neutral answers.
 */
package com.pritelor.multievent.view.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.multievent.view.EventHeaderViewModel;
import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;
import com.pritelor.multievent.view.MEGViewModel;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<MEGViewHolder> implements SectionIndexer {

    /**
     * Starts empty so counts and lookups work before any data arrives; setData later swaps in the
     * caller's list itself.
     */
    private List<MEGViewModel> items = new ArrayList<>();
    /**
     * View type used for every EventViewModel; header rows always use 0.
     */
    private final int eventViewType;
    private final EventSelectedListener listener;
    private SectionIndexer sectionIndexer;

    public EventListAdapter(String listType, EventSelectedListener listener) {
        this.listener = listener;
        // Unknown list types keep 1, the thumbnail row, so for example "grid" behaves just like
        // "list".
        int eventViewType = 1;
        switch (listType) {
            case "tile_overlay":
                eventViewType = 3;
                break;
            case "tile":
                eventViewType = 2;
                break;
            case "list":
                eventViewType = 1;
                break;
        }
        this.eventViewType = eventViewType;
    }

    public void addItems(List<MEGViewModel> moreItems) {
        // The old size is the first new position: with 12 items and 5 added, positions 12 to 16
        // are reported as inserted.
        int start = items.size();
        items.addAll(moreItems);
        notifyItemRangeInserted(start, moreItems.size());
    }

    @Override
    public void onBindViewHolder(MEGViewHolder holder, int position) {
        MEGViewModel viewModel = items.get(position);
        // Both the holder type and the model type are checked, so a pairing that does not match
        // binds nothing and leaves the row as it was.
        if (holder instanceof MEGEventViewHolder && viewModel instanceof EventViewModel) {
            MEGEventViewHolder viewHolder = (MEGEventViewHolder) holder;
            viewHolder.bind((EventViewModel) viewModel);
        } else if (holder instanceof MEGHeaderViewHolder && viewModel instanceof EventHeaderViewModel) {
            MEGHeaderViewHolder viewHolder = (MEGHeaderViewHolder) holder;
            viewHolder.bind((EventHeaderViewModel) viewModel);
        }
    }

    @Override
    public MEGViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MEGViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 3:
                viewHolder = new OverlayTileViewHolder(inflater.inflate(R.layout.U1, parent, false), listener);
                break;
            case 2:
                viewHolder = new ImageTileViewHolder(inflater.inflate(R.layout.T1, parent, false), listener);
                break;
            case 1:
            // Unknown view types, including the 1 returned for unrecognised models, get the
            // thumbnail row.
            default:
                viewHolder = new ThumbnailItemViewHolder(inflater.inflate(R.layout.V1, parent, false), listener);
                break;
            case 0:
                viewHolder = new MEGHeaderViewHolder(inflater.inflate(R.layout.S1, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSectionIndexer(SectionIndexer indexer) {
        sectionIndexer = indexer;
    }

    @Override
    public int getItemViewType(int position) {
        MEGViewModel item = items.get(position);
        if (item instanceof EventViewModel) {
            return eventViewType;
        } else if (item instanceof EventHeaderViewModel) {
            return 0;
        } else {
            // Models that are neither events nor headers fall back to the thumbnail row type.
            return 1;
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Without an indexer, every section maps to position 0 and every position to section 0.
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer != null ? sectionIndexer.getSections() : new Object[0];
    }

    public void setData(List<MEGViewModel> data) {
        // Keeps the reference instead of copying, so later addItems calls append to the very list
        // passed here.
        items = data;
        notifyDataSetChanged();
    }
}
