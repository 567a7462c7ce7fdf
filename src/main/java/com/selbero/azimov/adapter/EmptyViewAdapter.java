package com.selbero.azimov.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * Adapter showing a single empty-state row while visible
 */
public class EmptyViewAdapter extends BaseAdapter {
    /**
     * resource id of the image
     */
    private Integer iconResId;

    /**
     * The adapter starts hidden; show() must be called before the row appears.
     */
    private boolean visible;

    private String title;

    private String subtitle;

    public EmptyViewAdapter(String title) {
        super();

        this.title = title;
    }

    public void hide() {
        visible = false;

        notifyDataSetChanged();
    }

    public void show() {
        visible = true;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is at most one row, so position is always 0 when a row exists.
        return visible ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Each call returns a new placeholder; the row carries no data.
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get the view for a row item
     *
     * @param position the position of the row to display
     * @param recycleView a view to reuse, or null
     * @param parent the parent view
     * @return the row view
     */
    @Override
    public View getView(int position, View recycleView, ViewGroup parent) {
        View view;

        // A recycled view is returned as is. Icon, title and subtitle are applied only when the
        // view is inflated.
        if (recycleView != null) {
            view = recycleView;
        } else {
            view = View.inflate(parent.getContext(), R.layout.S, null);

            ImageView imageView = view.findViewById(R.id.N0);
            // Without an icon the image is removed from the layout rather than left blank.
            if (iconResId != null) {
                imageView.setImageResource(iconResId);
            } else {
                imageView.setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.R0)).setText(title);

            TextView textView = view.findViewById(R.id.P0);
            // A null or empty subtitle hides its text view.
            if (!TextUtils.isEmpty(subtitle)) {
                textView.setText(subtitle);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
