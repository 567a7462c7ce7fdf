/*
 * Binds a meeting header after the parent class has bound its own parts. It sets the meeting name,
 * which is always shown, and the location as a subtitle, which is hidden when empty. Both use the
 * gravity passed in by the caller. The data object must be a Meeting.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.util.Util;

/**
 * Header section for meetings showing the meeting name and location.
 */
public class MeetingHeaderSection extends HeaderSectionImpl {
  public MeetingHeaderSection(Cursor dataCursor, DetailsView itemView, DataObject dataObject) {
    super(dataCursor, itemView, dataObject);
  }

  @Override
  protected View bindHeaderView(HeaderType type, View v, int gravity) {
    // The parent binds first, so the title and subtitle set here replace whatever it put there.
    View headerView = super.bindHeaderView(type, v, gravity);

    TextView title = headerView.findViewById(R.id.A2);
    TextView subtitle = headerView.findViewById(R.id.i6);

    Meeting meeting = getMeeting();
    title.setText(meeting.name());
    title.setGravity(gravity);

    // show it
    title.setVisibility(View.VISIBLE);

    String locationName = meeting.getLocation();
    // An empty location sets the subtitle to GONE so that no blank line is left below the title.
    if (Util.isNotEmpty(locationName)) {
      subtitle.setText(locationName);
      subtitle.setGravity(gravity);
      subtitle.setVisibility(View.VISIBLE);
    } else {
      subtitle.setVisibility(View.GONE);
    }

    return headerView;
  }

  public Meeting getMeeting() {
    return (Meeting) dataObject;
  }


}
