/*
 * Inflates a section that shows a meeting's start and end time as a single formatted range. When
 * the hybrid time zone setting is on, the dates go through the app's time transformer and
 * formatter. Otherwise Event.formatDates formats them. The data object must be a Meeting.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.core.time.TimeComponent;
import com.pritelor.core.time.formatter.EBDateTimeFormatter;
import com.pritelor.core.time.transformer.DateTimeTransformer;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;

import java.time.ZonedDateTime;

import java.util.Date;

import kotlin.Pair;

/**
 * Displays the start and end time for the meeting
 */
public class MeetingSchedule extends DetailsSectionImpl {
  /**
   * Both helpers are built once per section from the app's TimeComponent and are used only on the
   * hybrid time zone path.
   */
  protected final DateTimeTransformer dateTransformer;
  protected final EBDateTimeFormatter dateFormatter;

  public MeetingSchedule(Cursor dataCursor, DetailsView itemView, DataObject dataObject) {
    super(dataCursor, itemView, dataObject);
    TimeComponent timeComponent = Product.getInstance().getAppComponent(TimeComponent.class);
    this.dateTransformer = timeComponent.getTransformerFactory().create();
    this.dateFormatter = timeComponent.getFormatterFactory().create();
  }

  @Override
  protected boolean shouldStyleViews() {
    return true;
  }

  @Override
  protected View createView(ViewGroup container) {
    View section = LayoutInflater.from(getContext()).inflate(R.layout.l2, container, false);
    TextView title = section.findViewById(R.id.r7);
    TextView time = section.findViewById(R.id.F7);

    Date s = this.getMeeting().getStartTime();
    Date e = this.getMeeting().getEndTime();

    // Both times are needed; if either is missing, the time view keeps the text it has in the
    // layout.
    if (s != null && e != null) {
      String text;

      if (CONFIG.isEnableHybridTimeZoneSetting()) {
        // Converts the two Dates into a pair of zoned times, which the formatter then renders as
        // one range, with null for the formatter's third argument.
        Pair<ZonedDateTime, ZonedDateTime> pair = dateTransformer.toZonedRange(s, e);
        text = dateFormatter.format(pair.getFirst(), pair.getSecond(), null);
      } else {
        text = Event.formatDates(s, e, null);
      }

      time.setText(text);
      // The content description used by accessibility services is the text after
      // Event.replaceDash, not the displayed text itself.
      time.setContentDescription(Event.replaceDash(text));
    }

    return section;
  }

  public Meeting getMeeting() {
    return (Meeting) dataObject;
  }


}
