/*
 * List adapter that shows each MatchGroup as one row. getView reuses or builds a row through the
 * row factory, gives it the group and the three listeners, then populates it, so every child view
 * is rebound on each call. setGroups swaps in a new list and refreshes the list view.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pritelor.library.feature.recommendations.screen.view.model.MatchGroup;

import java.util.ArrayList;
import java.util.List;

public class MatchesAdapter extends BaseAdapter  {
    private List<MatchGroup> groups = new ArrayList<>();
    private View.OnClickListener itemClick;
    private View.OnLongClickListener itemLongClick;
    private MatchView.OnRatingClickListener ratingClick;

    private final MatchRowFactory rowFactory;

    public MatchesAdapter(View.OnLongClickListener itemLongClick,
                          View.OnClickListener itemClick,
                          MatchView.OnRatingClickListener ratingClick,
                          MatchRowFactory rowFactory) {
        this.itemClick = itemClick;
        this.itemLongClick = itemLongClick;
        this.ratingClick = ratingClick;

        this.rowFactory = rowFactory;
    }

    @Override
    public MatchGroup getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable across setGroups.
        return i;
    }

    public void setGroups(List<MatchGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        MatchRowView mrv = rowFactory.obtainRow(parent.getContext(), convertView);
        mrv.setGroup(groups.get(i));
        // The listeners must be set before populate, which copies them onto each child view.
        mrv.setItemLongClick(itemLongClick);
        mrv.setItemClick(itemClick);
        mrv.setOnRatingClickListener(ratingClick);

        // Each row gets full-width, full-height list layout params on every call, replacing any it
        // had.
        mrv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        mrv.populate();
        mrv.setTag(mrv.hashCode());

        return mrv;
    }
}
