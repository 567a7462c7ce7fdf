/*
 * Binds cursor rows of friends into a fixed row layout. Each row's _id, name, thumb_url and
 * pic_url columns become a Friend object stored as the row data. The name is shown, and the
 * thumbnail is loaded from thumb_url with an attendee placeholder.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.pojo.Friend;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;

/**
 * Adapter for displaying and populating a list of friends
 */
public class FriendAdapter extends RowAdapter {

    public FriendAdapter(Context context, View.OnClickListener clickListener) {
        super(context, null, clickListener);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
        // cursor. The catch then logs at verbose level without rethrowing, so a row with missing
        // columns stays partly bound instead of crashing the list.
        try {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumb_url"));
            String picUrl = cursor.getString(cursor.getColumnIndexOrThrow("pic_url"));

            // Create a friend object
            Friend friend = new Friend(id, name, thumbUrl, picUrl);

            // Set the friend object on the row
            setRowData(view, friend);

            // Bind the name
            TextView nameTxt = view.findViewById(R.id.N6);
            nameTxt.setText(name);

            ImageView thumbnailView = view.findViewById(R.id.B6);
            thumbnailView.setVisibility(View.VISIBLE);

            ImageUtil.PopulateImageView loader = ImageUtil.PopulateImageView.ofUrl(thumbnailView, thumbUrl);
            loader.setPlaceholder(ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
            // The placeholder is configured before start() is called, so the loader already has it
            // when loading begins.
            loader.start();


            setRowData(view, friend);
        } catch (Exception exc) {
            Log.verbose("FriendAdapter", "Error in bindView");
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.C1;
    }
}
