package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for cwac-merge's MergeAdapter (com.commonsware.cwac:merge), which the Maven registry
 * here does not serve. Own code written from the project's calls only: one list adapter showing,
 * in order, the rows of several adapters and single views (headers), each view its own row.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> pieces = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Add the rows of an adapter after the current ones
     */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * Add one view as a row (not enabled)
     */
    public void addView(View view) {
        addView(view, false);
    }

    /**
     * Add one view as a row
     *
     * @param enabled whether the row can be clicked / selected
     */
    public void addView(View view, boolean enabled) {
        addAdapter(new ViewAdapter(Collections.singletonList(view), enabled));
    }

    /**
     * Add views as rows (not enabled)
     */
    public void addViews(List<View> views) {
        addAdapter(new ViewAdapter(new ArrayList<>(views), false));
    }

    /**
     * @return the added adapters, views wrapped as adapters
     */
    public List<ListAdapter> getPieces() {
        return new ArrayList<>(pieces);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter piece : pieces) {
            total += piece.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItemId(position);
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter piece : pieces) {
            total += piece.getViewTypeCount();
        }
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += piece.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    /**
     * Views shown as rows
     */
    private static class ViewAdapter extends BaseAdapter {
        private final List<View> views;
        private final boolean enabled;

        ViewAdapter(List<View> views, boolean enabled) {
            this.views = views;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int position) {
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return Math.max(views.size(), 1);
        }

        @Override
        public int getItemViewType(int position) {
            // each view is its own type, so the list never hands it to another row
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return enabled;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return views.get(position);
        }
    }
}
