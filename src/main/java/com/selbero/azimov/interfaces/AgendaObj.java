package com.selbero.azimov.interfaces;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.AgendaUtil;

import java.util.Date;

/**
 * An object that can be put on the user's agenda: it has a time, a reminder and a link to an event
 * of the device calendar.
 *
 * The event's agenda (Event.EventAgenda) and the meeting's agenda (Meeting.MeetingAgenda) name the
 * same members in two ways; each pair below answers through the member its implementer declares.
 */
public interface AgendaObj {

    boolean isPast();

    Date getEndDate();

    String getCalendarLabel();

    String getRemindLabel();

    /** The message of the dialog asking whether a reminder applies to all objects or this one. */
    String getReminderDialogMessage();

    /** The button that applies a choice to all objects of this kind. */
    String getApplyToAllLabel();

    /** The button that applies a choice to this object only. */
    String getApplyToThisLabel();

    /** The message of the add-to-calendar dialog. */
    String getAddToCalendarMessage();

    /** The message of the remove-from-calendar dialog. */
    String getRemoveFromCalendarMessage();

    /** The title of the remove-from-calendar dialog. */
    default String getRemoveFromCalendarTitle() {
        return Controller.getAppContext().getString(R.string.agenda_remove_from_calendar_title);
    }

    /** The title of the reminder section of the reminder dialog. */
    default String getReminderSectionTitle() {
        return Controller.getAppContext().getString(R.string.agenda_reminder_section_title);
    }

    /** the id of the device calendar holding the object's calendar event, 0 when none */
    default int getCalendarId() {
        return getAgendaStatus();
    }

    default int getAgendaStatus() {
        return getCalendarId();
    }

    /** the id of the object's event in the device calendar, 0 when none */
    default long getCalendarEventId() {
        return getFavoriteId();
    }

    default long getFavoriteId() {
        return getCalendarEventId();
    }

    /** store the link to the device calendar's event (0, 0 clears it) */
    default void setCalendarLink(int calendarId, long eventId) {
        setStatus(calendarId, eventId);
    }

    default void setStatus(int calendarId, long eventId) {
        setCalendarLink(calendarId, eventId);
    }

    /** schedule a reminder the given minutes before the start; false when it can't be scheduled */
    default boolean scheduleReminder(int minutes) {
        return isStatusSet(minutes);
    }

    default boolean isStatusSet(int minutes) {
        return scheduleReminder(minutes);
    }

    /** the reminder's minutes before the start, 0 when none */
    default int getReminder() {
        return getFavoriteStatusValue();
    }

    default int getFavoriteStatusValue() {
        return getReminder();
    }

    /** cancel the reminder; when clear is true also forget its setting */
    default void cancelReminder(boolean clear) {
        setFavorite(clear);
    }

    default void setFavorite(boolean clear) {
        cancelReminder(clear);
    }

    default String getDescription() {
        return getImageUrl();
    }

    default String getImageUrl() {
        return getDescription();
    }

    default String getName() {
        return getTitle();
    }

    default String getTitle() {
        return getName();
    }

    default Date getStartDate() {
        return getStart();
    }

    default Date getStart() {
        return getStartDate();
    }

    default long getSerial() {
        return getId();
    }

    default long getId() {
        return getSerial();
    }

    default String getLocation() {
        return getVenueName();
    }

    default String getVenueName() {
        return getLocation();
    }

    /** called when the object was added to the agenda */
    default void onAdded() {
        onPrimaryAction();
    }

    default void onPrimaryAction() {
        onAdded();
    }

    /** called when the object was removed from the agenda */
    default void onRemoved() {
        onSecondaryAction();
    }

    default void onSecondaryAction() {
        onRemoved();
    }

    default String getReminderLabel() {
        return getFavoriteLabel();
    }

    default String getFavoriteLabel() {
        return getReminderLabel();
    }

    default String getSetReminderLabel() {
        return getUnfavoriteLabel();
    }

    default String getUnfavoriteLabel() {
        return getSetReminderLabel();
    }

    /** whether a reminder is set */
    default boolean hasFavorites() {
        return getReminder() > 0;
    }

    /** whether the object's event exists in the device calendar */
    default boolean isReminderActive() {
        long eventId = getCalendarEventId();
        return eventId > 0 && AgendaUtil.eventExists(eventId);
    }

    default boolean isFeatured() {
        return getSerial() > 0;
    }

    default String getShareLabel() {
        return getCalendarLabel();
    }

    default String getDetailsLabel() {
        return getCalendarLabel();
    }

    default String getMapLabel() {
        return getCalendarLabel();
    }

    default String getTicketLabel() {
        return getCalendarLabel();
    }
}
