/*
 * Binds one direct-message conversation, choosing for each row between an own-message layout and
 * an other-party layout from cursor column 2. The sender, message text and send status of each row
 * are read from fixed column positions. A status line shows either the message time or a pending
 * string.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.services.AttendeeApi;

public class DirectMessageConversationAdapter extends AttendeeMessageAdapter {
    /**
     * Captured once when the adapter is built, and then used as the sender of every own message.
     */
    private final Attendee currentAttendee = AttendeeApi.getInstance().getAttendee();

    public DirectMessageConversationAdapter(Fragment fragment) {
        super(fragment, null);
    }

    private boolean isOwnMessage(Cursor cursor) {
        return cursor.getInt(2) == 1;
    }

    @Override
    protected Attendee getAttendee(Cursor cursor) {
        return isOwnMessage(cursor) ? currentAttendee : new Attendee(cursor.getInt(1));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        long messageId = cursor.getLong(0);
        String timestamp = cursor.getString(4);
        boolean messageIsSent = cursor.getInt(5) == 1;

        setRowData(view, messageId);

        // The own-message flag is also stored on the view as a Boolean tag under R.id.r6.
        view.setTag(R.id.r6, isOwnMessage(cursor));

        TextView statusText = view.findViewById(R.id.j0);

        String status;
        int statusTextColor;

        // When column 5 equals 1 the status shows the formatted time; any other value shows the P0
        // string in a different colour.
        if (messageIsSent) {
            status = super.formatMessageTime(timestamp);
            statusTextColor = context.getColor(R.color.b1);
        } else {
            status = context.getString(R.string.P0);
            statusTextColor = context.getColor(R.color.j);
        }

        setRowTextAndStyle(statusText, status, statusTextColor, null);
    }

    @Override
    protected String getMessageText(Cursor cursor) {
        return cursor.getString(3);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return isOwnMessage(getCursor()) ? R.layout.Q1 : R.layout.P1;
    }
}
