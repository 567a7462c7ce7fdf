package com.selbero.azimov.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

/**
 * The base holder containing a basic profile tile
 */
public class ProfileTileViewHolder extends RecyclerView.ViewHolder {

    public static final int layoutResId = R.layout.v1;

    // the activity
    private final FragmentActivity activity;

    // the title view
    private final TextView titleView;

    // the icon view
    private final ImageView iconView;

    /**
     * Constructor
     *
     * @param activity The activity
     * @param view     The layout view
     */
    public ProfileTileViewHolder(FragmentActivity activity, View view) {
        super(view);

        this.activity = activity;

        // title view
        titleView = view.findViewById(R.id.z4);
        // icon view
        iconView = view.findViewById(R.id.y4);
    }

    /**
     * Bind the given profile tile
     *
     * @param tile The profile tile
     */
    public void bind(ProfileTile tile) {
        // apply the minimum height
        itemView.setMinimumHeight(Util.dpToPx(tile.getHeight()));

        // apply the test id
        Reflect.setTestId(itemView, tile.getTestId());

        // set the on click listener
        android.view.View.OnClickListener listener = tile.getClickListener(activity);
        // setOnClickListener makes the view clickable even when the listener is null.
        itemView.setOnClickListener(tile.getClickListener(activity));
        // So a tile without a listener has clickable turned off again explicitly.
        if (listener == null) {
            // set clickable to false
            itemView.setClickable(false);
        }


        // set the title
        titleView.setText(tile.getTitle());
        titleView.setTextColor(tile.getTitleColor());
        int m = tile.getIconResId();
        // An icon id of 0 means the tile has no icon.
        if (m != 0) {
            iconView.setVisibility(View.VISIBLE);
            // Errors from loading the image are logged and not rethrown, so bind still finishes.
            try {
                iconView.setImageResource(m);
            } catch (Exception e) {
                Log.errorWithThrowable("ProfileTileViewHolder", "Weird image view error", e);
            }
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Unbind the current profile
     */
    public void unbind() {
        // Clearing the listener makes the view clickable again, so clickable must be turned off
        // after this line, not before.
        itemView.setOnClickListener(null);
        itemView.setClickable(false);
    }
}
