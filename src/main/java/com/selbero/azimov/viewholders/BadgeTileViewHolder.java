/*
 * Displays a badge tile in the profile grid. The parent ProfileTileViewHolder binds the shared
 * parts: height, test id, click handling, title and icon. This subclass adds the badge image, a
 * themed background tint and a name label. The name is drawn only while a tile is bound, so
 * updateNameView shows nothing before bind and again after unbind clears the tile.
 */
package com.selbero.azimov.viewholders;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.tile.BadgeTile;

/**
 * Holder containing a badge tile
 */
public class BadgeTileViewHolder extends ProfileTileViewHolder {

    public static final int badgeLayoutResId = R.layout.w1;

    private final TextView nameView;
    private final ImageView iconView;

    private BadgeTile badgeTile;

    public BadgeTileViewHolder(FragmentActivity activity, View view) {
        super(activity, view);

        // the name view
        nameView = view.findViewById(R.id.x4);
        iconView = view.findViewById(R.id.M2);
    }

    @Override
    public void bind(ProfileTile tile) {
        super.bind(tile);
        // The cast assumes callers pass only BadgeTile instances; any other ProfileTile throws
        // ClassCastException after the base bind has already run.
        badgeTile = (BadgeTile) tile;

        // set the badge image
        iconView.setImageDrawable(badgeTile.getBadgeDrawable());

        // set the background color
        Drawable background = iconView.getBackground();
        // The tint is applied only when the icon background is a GradientDrawable; any other
        // background keeps its own colour.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(Theme.getColor(Controller.getAppContext(), R.color.O0));
        }

        updateNameView();
    }

    @Override
    public void unbind() {
        super.unbind();
        badgeTile = null;
    }

    /**
     * Update the name view
     */
    public void updateNameView() {
        if (badgeTile != null) {
            // set the tile label
            nameView.setText(badgeTile.getBadgeText(Controller.getAppContext()));
            nameView.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.P0));
        }
    }
}
