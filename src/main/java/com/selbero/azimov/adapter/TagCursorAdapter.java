package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.pojo.TagImpl;

public class TagCursorAdapter extends CursorAdapter {

    /**
     * Creates the adapter with auto-requery enabled
     */
    public TagCursorAdapter(Context context, Cursor c) {
        // The third argument enables auto-requery, so content changes re-run the cursor's query.
        super(context, c, true);
    }


    /**
     * Get the tag object for the current cursor
     */
    protected Tag cursorToTag(Cursor cursor) {
        // get the string
        String tagName = cursor.getString(0);

        // return the impl
        return new TagImpl(tagName);
    }

    /**
     * Column 0 of the cursor holds the tag name.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // get the tag
        Tag tag = cursorToTag(cursor);

        // Set tag text
        ((TextView) view.findViewById(R.id.E7)).setText(tag.getName());
    }

    /**
     * Moves the adapter's own cursor, so later reads start from this position. The return of
     * moveToPosition is ignored, so the position must be in range.
     */
    @Override
    public Object getItem(int position) {
        // move to the correct position
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);

        // return tag
        return cursorToTag(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // return the inflated view
        return LayoutInflater.from(context).inflate(R.layout.N1, parent, false);
    }
}
