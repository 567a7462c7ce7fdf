/*
 * Turns one database row of a session live Q&A message into a serializable object. The constructor
 * reads every field once, and the getters only return them; with no setters, values stay fixed
 * afterwards. A null cursor leaves every field at its default.
 */
package com.selbero.azimov.message;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.userData.SessionLiveStreamMessages;

import java.io.Serializable;

/**
 * A simple model that represent the session live q&a message.
 */
public class SessionLiveMessage implements Serializable {

    private int attendeeSerial;
    private String message;
    private SessionLiveStreamMessages.StreamStatus status;
    private String timestamp;
    private String uuid;
    private boolean synchronised;
    private boolean anonymous;

    /**
     * Reads the cursor's current row. getColumnIndexOrThrow fails on a missing column, so the
     * query must select all seven columns.
     */
    public SessionLiveMessage(Cursor pCursor) {
        if( pCursor != null ) {
            attendeeSerial = pCursor.getInt(pCursor.getColumnIndexOrThrow("attendee_serial"));
            timestamp = pCursor.getString(pCursor.getColumnIndexOrThrow("timestamp"));
            message = pCursor.getString(pCursor.getColumnIndexOrThrow("message"));
            String statusString = pCursor.getString(pCursor.getColumnIndexOrThrow("status"));
            if( !TextUtils.isEmpty(statusString) ) {
                // Upper-casing lets lower-case stored text match the enum constant names. Unknown
                // text makes valueOf throw, while null or empty text leaves status null.
                status = SessionLiveStreamMessages.StreamStatus.valueOf(statusString.toUpperCase());
            }

            if (!pCursor.isNull(pCursor.getColumnIndexOrThrow("uuid"))) {
                this.uuid = pCursor.getString(
                        pCursor.getColumnIndexOrThrow("uuid"));
            }

            // True only when the stored integer is exactly 1; a null column keeps false.
            if (!pCursor.isNull(pCursor.getColumnIndexOrThrow("synchronised"))) {
                this.synchronised = (pCursor.getInt(
                        pCursor.getColumnIndexOrThrow("synchronised")) == 1);
            }

            if (!pCursor.isNull(pCursor.getColumnIndexOrThrow("anonymous"))) {
                this.anonymous = (pCursor.getInt(
                        pCursor.getColumnIndexOrThrow("anonymous")) == 1);
            }
        }
    }

    public int getAttendeeSerial() {
        return attendeeSerial;
    }

    public String getMessage() {
        return message;
    }

    public SessionLiveStreamMessages.StreamStatus getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * False for both a null and an empty timestamp.
     */
    public boolean hasTimestamp() {
        return !TextUtils.isEmpty(timestamp);
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isSynchronised() {
        return synchronised;
    }
}
