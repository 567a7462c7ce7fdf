/*
 * Small checks for detail screens: whether a data object is the logged-in attendee's own record,
 * and whether a details section counts as visible.
 */
package com.selbero.azimov.util;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;

public class SectionUtil {
  /**
   * Only objects with type name "attendee" are cast; their serial is compared with the attendee id
   * from AttendeeApi, and any other type gives false.
   */
  public static boolean isOwnAttendee(DataObject obj) {
    if (obj.hasTypeName("attendee")) {
      Attendee att = (Attendee) obj;
      long serial = AttendeeApi.getInstance().getAttendeeId();
      return att.getSerial() == serial;
    } else {
      return false;
    }
  }

  /**
   * Returns true for both VISIBLE and HIDDEN and false for every other status.
   */
  public static boolean isSectionVisible(DetailsSection section) {
    DetailsSection.Status status = section.getStatus();
    switch (status) {
      case VISIBLE:
      case HIDDEN:
        return true;
      default:
        return false;
    }
  }
}
