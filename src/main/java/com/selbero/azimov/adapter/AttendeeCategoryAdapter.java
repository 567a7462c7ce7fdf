/*
 * Binds each attendee category row: the serial goes to setRowData, the name to the row's text, and
 * the image URL to a thumbnail that is shown with the attendee placeholder only when CONFIG
 * enables attendee category thumbnails.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtil;

/**
 * Adapter to show attendee categories
 */
public class AttendeeCategoryAdapter extends RowAdapter {

    // constructor
    public AttendeeCategoryAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, null, onClickListener);
    }

    @Override
    public void bindView(View view,  Context context, Cursor cursor) {

        // get the values: serial, name, image url
        long serial = cursor.getLong(0);
        String name = cursor.getString(1);
        String url = cursor.getString(2);

        setRowData(view, serial);
        setRowText((TextView) view.findViewById(R.id.N6), name);
        ImageView imageView = view.findViewById(R.id.B6);
        // With thumbnails off, the image view is hidden and no image load is started for the URL.
        if (CONFIG.isShowAttendeeCategoryRowThumbnail()) {
            setVisible(imageView, true);
            populateImage(imageView, url, ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
        } else {
            setVisible(imageView, false);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // Every row uses the same layout whatever the cursor holds, so the cursor argument is not
        // consulted.
        return R.layout.C1;
    }

}
