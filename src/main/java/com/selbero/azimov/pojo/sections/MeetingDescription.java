/*
 * Builds a single text view with the meeting's description, followed by a list of attendee names
 * when the meeting has attendees. The combined text is rendered as HTML with a small padding. The
 * data object must be a Meeting.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.MeetingAttendeeController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovTextView;

/**
 * Simple section that spits out the Meeting description
 */
public class MeetingDescription extends DetailsSectionImpl {
  public MeetingDescription(Cursor dataCursor, DetailsView itemView, DataObject dataObject) {
    super(dataCursor, itemView, dataObject);
  }

  @Override
  protected boolean shouldStyleViews() {
    return true;
  }

  @Override
  protected View createView(ViewGroup container) {
    AzimovTextView view = new AzimovTextView(container.getContext());
    view.setTextColor(ContextCompat.getColor(container.getContext(), R.color.I));

    // Attendee names are looked up by the meeting's serial turned into a string.
    MeetingAttendeeController attendees = new MeetingAttendeeController(String.valueOf(dataObject.getSerial()));

    String text = getMeeting().getMeetingDescription();

    // check if the meeting has attendees
    if (getMeeting().hasAttendees()) {
      // Example: the description "Kickoff" with attendees gives "Kickoff\nAttendees:\n" followed
      // by the names; an empty description gets no leading newline.
      if (text.length() > 0) {
        text += "\n";
      }

      text += "Attendees:\n" + attendees.getAttendeeNames();
    }

    ViewUtil.setHtmlText(text, view);

    // 5 dp on every side, converted to pixels.
    int outerPad = Util.dpToPx(5);
    view.setPadding(outerPad, outerPad, outerPad, outerPad);

    return view;
  }

  public Meeting getMeeting() {
    return (Meeting) dataObject;
  }


}
