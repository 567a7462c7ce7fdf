/*
 * Shows a meeting as a row of the favorites list: its name, its time span in the configured time
 * zone, and a location line that is hidden when empty. A tap posts the meeting's navigation, and
 * its start time orders the row among the other items.
 */
package com.selbero.azimov.pojo;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.util.DateUtil;

import java.text.DateFormat;
import java.util.Date;

/**
 * A meeting of the favorites list: its title, time and location; a tap opens the meeting.
 */
public class MeetingFavoriteListItem implements FavoriteListItem {
    private final Meeting meeting;
    private final FragmentActivity activity;

    public MeetingFavoriteListItem(Meeting meeting, FragmentActivity activity) {
        this.meeting = meeting;
        this.activity = activity;
    }

    @Override
    public View getView(View convertView) {
        return buildView(convertView);
    }

    /**
     * Build (or rebind) the meeting row
     */
    protected View buildView(View convertView) {
        View view = convertView;
        if (view == null) {
            // Inflating with the activity keeps its theme; a recycled row is only rebound below.
            view = LayoutInflater.from(activity).inflate(R.layout.meeting_row, null, false);
        }
        TextView title = view.findViewById(R.id.meeting_title);
        TextView time = view.findViewById(R.id.meeting_time);
        TextView location = view.findViewById(R.id.meeting_location);

        title.setText(meeting.name());

        Date start = meeting.getStartTime();
        Date end = meeting.getEndTime();
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        format.setTimeZone(DateUtil.getConfiguredTimeZone());
        // Starting empty clears a recycled row when the meeting has no start time.
        String timeText = "";
        if (start != null) {
            timeText = format.format(start);
            // The end is shown only after a start, joined by an en dash, for example 09:00 –
            // 10:30; an end without a start shows nothing.
            if (end != null) {
                timeText += " \u2013 " + format.format(end);
            }
        }
        time.setText(timeText);

        String where = meeting.getLocation();
        location.setText(where);
        // Empty or null locations collapse the line so the row does not keep a blank gap.
        location.setVisibility(TextUtils.isEmpty(where) ? View.GONE : View.VISIBLE);

        // Both corner images of the shared row layout are hidden for meetings.
        view.findViewById(R.id.top_right_image).setVisibility(View.GONE);
        view.findViewById(R.id.top_right_single_image).setVisibility(View.GONE);

        // The listener is set on each bind, so a recycled row opens its current meeting.
        view.setOnClickListener(v -> meeting.postNavigation());
        return view;
    }

    @Override
    public Date getDate() {
        // This may be null for a meeting without a start time.
        return meeting.getStartTime();
    }

    public Meeting getMeeting() {
        return meeting;
    }
}
