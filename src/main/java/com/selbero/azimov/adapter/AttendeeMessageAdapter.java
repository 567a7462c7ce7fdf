/*
 * Abstract base for message rows: bindView runs the RowAdapter binding first, then asks the
 * subclass for the row's Attendee and message text through getAttendee and getMessageText. A
 * present attendee supplies a clickable avatar and a name, with a fallback name for attendees
 * without a serial. formatMessageTime turns a stored timestamp into a short time-only form for
 * today and a longer form otherwise.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ViewUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for Attendee Message
 */
public abstract class AttendeeMessageAdapter extends RowAdapter {

    private final DateFormat dateFormat;
    private final DateFormat timeFormat;

    public AttendeeMessageAdapter(Fragment fragment, View.OnClickListener onClickListener) {
        super(fragment.getActivity(), null, onClickListener);
        this.activity = fragment.getActivity();
        this.dateFormat = new SimpleDateFormat("MMM d, hh:mma");
        this.timeFormat = new SimpleDateFormat("hh:mma");
    }

    /**
     * The string is converted with DateUtil.parseUtcDateTime; a message from today yields only the
     * time, e.g. "02:05PM", while an older one also gets month and day, e.g. "Mar 3, 02:05PM" in
     * an English locale.
     */
    protected String formatMessageTime(String isoDateString) {
        Date date = DateUtil.parseUtcDateTime(isoDateString);
        if(DateUtil.isSameDay(date, DateUtil.now())) {
            return this.timeFormat.format(date);
        }

        return this.dateFormat.format(date);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        Attendee attendee = getAttendee(cursor);

        // With no attendee, only the message text is bound.
        if (attendee != null) {
            bindAvatar(context, attendee, (ImageView) view.findViewById(R.id.B6));
            bindName(attendee, (TextView) view.findViewById(R.id.P5));
        }

        String message = getMessageText(cursor);
        TextView messageField = view.findViewById(R.id.s4);
        setRowText(messageField, message);
    }

    protected void bindName(Attendee attendee, TextView nameField) {

        String name;
        // Attendees without a serial show the opted-out name from SEMANTICS instead of their own
        // name.
        if (attendee.hasSerial()) {
            name = attendee.name();
        } else {
            name = SEMANTICS.optedOutAttendeeName();
        }

        setRowText(nameField, name);
    }

    protected void bindAvatar(Context context, final Attendee attendee, ImageView avatarField) {

        // handle attendee click
        View.OnClickListener attendeeClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only attendees with a serial refresh and replace the info screen; clicks on the
                // others do nothing.
                if (attendee.hasSerial()) {
                    Attendee.refreshReplaceInfo(attendee.getSerial());
                }
            }
        };

        // The image is loaded from the attendee's getDescription value, with the attendee
        // placeholder drawable passed along.
        populateImage(avatarField, attendee.getDescription(), ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
        avatarField.setOnClickListener(attendeeClick);
    }

    protected abstract Attendee getAttendee(Cursor cursor);

    protected abstract String getMessageText(Cursor cursor);

}
