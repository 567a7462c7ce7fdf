/*
 * Shows events in a details list. It reuses the event row binding in compact-time details mode and
 * hides every row's thumbnail. After the parent binds a row, it recolours three of that row's
 * texts by whether the event has already ended. Each bindView stores the row's past state in a
 * field, and the colour helper then reads that field.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.ViewHolder;

import java.util.Date;

public class DetailEventAdapter extends EventAdapter {
    private boolean isPast;

    public DetailEventAdapter(FragmentActivity activity, View.OnClickListener clickListener) {
        super(activity, null, clickListener);

        compactTime = true;
        detailsMode = true;
    }

    private boolean isPastEvent(Cursor cursor) {
        // Column indices come from the order of the event projection, so they match only cursors
        // built with that projection.
        int columnStart = Event.getProjection().indexOf("event.time_start");
        int columnEnd = Event.getProjection().indexOf("event.time_stop");

        String timeStart = cursor.getString(columnStart);
        String timeStop = cursor.getString(columnEnd);

        // fall back to the start time when the event has no end time
        Date date = DateUtil.DateBuilder.fromUtc(timeStop != null ? timeStop : timeStart).getDate();

        // If the time cannot be parsed the date is null, so the row counts as coming, not past.
        return (date != null && date.before(DateUtil.now()));
    }

    @Override
    protected void bindThumbnail(Context context, ViewHolder viewHolder, String thumbUrl) {
        View imageView = viewHolder.getView(R.id.C6);
        // The thumbnail URL is ignored, and the image slot is always hidden in this list.
        setVisible(imageView, false);
    }

    protected void applyPastTextColor(TextView textView) {
        // A coming event's text reads dark on the details' grey, as a past one's does.
        int textColor = context.getColor(isPast ? R.color.G : R.color.row_title_textColor);
        textView.setTextColor(textColor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_view_holder);

        // This must run before the colour calls below, because applyPastTextColor reads this field
        // rather than the cursor.
        isPast = isPastEvent(cursor);

        applyPastTextColor((TextView) viewHolder.getView(R.id.A4));
        applyPastTextColor((TextView) viewHolder.getView(R.id.i0));
        applyPastTextColor((TextView) viewHolder.getView(R.id.i6));
    }
}
