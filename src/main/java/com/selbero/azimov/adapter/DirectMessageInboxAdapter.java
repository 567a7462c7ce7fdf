/*
 * Binds the direct-message inbox, whose rows take their attendee id from cursor column 1. Tapping
 * a row opens the conversation for the id read from the tapped view's tag, so that tag must hold
 * an Integer. Each bound row shows its message text, a formatted date and an unread badge.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.DirectMessageConversation_Fragment;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DirectMessageDateFormater;
import com.selbero.azimov.util.Log;

import java.util.Date;

public class DirectMessageInboxAdapter extends AttendeeMessageAdapter {
    public DirectMessageInboxAdapter(Fragment fragment) {
        super(fragment, view -> {
            int attendeeId = (int) view.getTag();
            DirectMessageConversation_Fragment.openConversation(attendeeId);
        });
    }

    @Override
    protected Attendee getAttendee(Cursor cursor) {
        return new Attendee(cursor.getInt(1));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Column 3 minus column 4. For example, 7 and 5 give 2, which is shown in the badge, while
        // a result of 0 or less hides the badge.
        int unreadCount = cursor.getInt(3) - cursor.getInt(4);

        setRowData(view, cursor.getInt(1));

        String timestamp = "";

        // The timestamp column is looked up by name. If it is missing, the error is logged and the
        // empty string is parsed instead.
        try {
            int columnIndex = cursor.getColumnIndexOrThrow("timestamp");
            timestamp = cursor.getString(columnIndex);
        } catch (Exception e) {
            Log.verbose("DirectMessageInboxAdapter", "Error in bindView");
        }

        Date date = DateUtil.parseUtcDateTime(timestamp);
        String messageDate = new DirectMessageDateFormater().formatMessageDate(date, this.context);
        TextView dateText = view.findViewById(R.id.X6);
        dateText.setText(messageDate);

        TextView unreadCountString = view.findViewById(R.id.I7);
        // The badge background is read from the theme again on every bind, including for recycled
        // rows.
        unreadCountString.setBackgroundColor(Theme.getColor(Controller.getContext(), R.color.s));

        if (unreadCount > 0) {
            setVisible(unreadCountString, true);
            setRowText(unreadCountString, Integer.toString(unreadCount));
        } else {
            setVisible(unreadCountString, false);
        }
    }

    @Override
    protected String getMessageText(Cursor cursor) {
        return cursor.getString(2);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // Every inbox row uses the same layout, whatever the cursor holds.
        return R.layout.R1;
    }
}
