/*
 * Renders one day heading of the favorites list: the stored date is formatted in the full date
 * style of the configured time zone, and the same date is handed back so the list can order the
 * heading among its items.
 */
package com.selbero.azimov.pojo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.util.DateUtil;

import java.text.DateFormat;
import java.util.Date;

/**
 * A day header of the favorites list: sorted at the start (midnight) of its day.
 */
public class DateDivider implements FavoriteListItem {
    private final Date date;

    public DateDivider(Date date) {
        this.date = date;
    }

    @Override
    public View getView(View convertView) {
        View view = convertView;
        // A recycled row is only rebound, so the text is set on every call.
        if (view == null) {
            Context context = Controller.getAppContext();
            view = LayoutInflater.from(context).inflate(R.layout.date_divider, null, false);
        }
        TextView text = view.findViewById(R.id.date_divider_text);
        DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
        // Without this the device time zone would pick the day, and an instant near midnight could
        // show the neighbouring day.
        format.setTimeZone(DateUtil.getConfiguredTimeZone());
        text.setText(format.format(date));
        return view;
    }

    @Override
    public Date getDate() {
        return date;
    }
}
