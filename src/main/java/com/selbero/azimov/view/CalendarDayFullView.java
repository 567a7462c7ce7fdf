package com.selbero.azimov.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.themers.CalendarDayThemer;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * The view used for showing a given day at full view.
 */
public class CalendarDayFullView extends RelativeLayout {

    /**
     * Constructor.
     *
     * @param date   the date to show.
     * @param themer the themer to use.
     */
    public CalendarDayFullView(Calendar date, CalendarDayThemer themer) {
        // Built with the application context rather than an activity context.
        super(Controller.getAppContext());
        setGravity(Gravity.CENTER);

        Context context = Controller.getAppContext();
        LayoutInflater.from(context).inflate(R.layout.o2, this, true);

        CustomFont cf = CustomFont.getInstance(context);
        final int typeStyle = Theme.getIntResource(R.integer.e);
        TextView tvDay = findViewById(R.id.r7);
        cf.applyTypefaceStyle(tvDay, typeStyle, true);
        tvDay.setSingleLine();
        tvDay.setGravity(Gravity.CENTER);

        String value = context.getString(R.string.w0);
        Date dateDay = date.getTime();
        // A time of -1 ms keeps the fallback text from R.string.w0 instead of a formatted date.
        if (dateDay.getTime() != -1) {
            value = DateUtil.createConfiguredFormat(DateUtil
                    .getConfiguredTimeZone()).format(date.getTime());
        }

        // This private finalize takes parameters, so it overloads rather than overrides
        // Object.finalize().
        finalize(tvDay, value, themer);
    }

    /**
     * Finalize the show for the date..
     *
     * @param tvDay  the text view to show it on.
     * @param value  the text to show.
     * @param themer the theme to use.
     */
    private void finalize(TextView tvDay, String value, CalendarDayThemer themer) {
        String useValue = value;
        // Compact themers show the text uppercased in the default locale.
        if (themer.isCompact()) {
            useValue = value.toUpperCase();
        }
        tvDay.setText(useValue);
        themer.applyTextColor(tvDay);
        themer.applyTextSize(R.dimen.v, tvDay);
        themer.applyBackground(this);
    }

}
