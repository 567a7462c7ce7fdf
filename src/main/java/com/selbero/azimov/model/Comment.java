package com.selbero.azimov.model;

import com.selbero.azimov.interfaces.PSNMessage;

import java.util.Date;

/**
 * A comment on a message of the private social network (PSN).
 *
 * The arguments follow the social_comment table and the PSN json: uuid, message, status, author,
 * anonymous, timestamp, synced, parent uuid, visible (as the message screen and the stream parser pass them).
 */
public class Comment implements PSNMessage {

	private final String uuid;
	private final String message;
	private final String status;
	private final Attendee attendee;
	private final String attendeeUid;
	private final boolean anonymous;
	private final Date timestamp;
	private final boolean visible;
	private final String parentUuid;
	private final boolean synced;

	public Comment(String uuid, String message, String status, Attendee attendee, boolean anonymous,
				   Date timestamp, boolean synced, String parentUuid, boolean visible) {
		this.uuid = uuid;
		this.message = message;
		this.status = status;
		this.attendee = attendee;
		this.attendeeUid = attendee != null ? attendee.getOriginalSerial() : null;
		this.anonymous = anonymous;
		this.timestamp = timestamp;
		this.visible = visible;
		this.parentUuid = parentUuid;
		this.synced = synced;
	}

	/**
	 * A comment whose author is known only by uuid (e.g. the user's own new comment).
	 */
	public Comment(String uuid, String message, String status, String attendeeUid, boolean anonymous,
				   Date timestamp, boolean synced, String parentUuid, boolean visible) {
		this.uuid = uuid;
		this.message = message;
		this.status = status;
		this.attendee = null;
		this.attendeeUid = attendeeUid;
		this.anonymous = anonymous;
		this.timestamp = timestamp;
		this.visible = visible;
		this.parentUuid = parentUuid;
		this.synced = synced;
	}

	public String getUuid() {
		return uuid;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String getBody() {
		return message;
	}

	/**
	 * The author's name, "" when anonymous or unknown.
	 */
	@Override
	public String getAuthorName() {
		return getAttendeeName();
	}

	@Override
	public Date getTimestamp() {
		return timestamp;
	}

	public String getStatus() {
		return status;
	}

	public Attendee getAttendee() {
		return attendee;
	}

	/**
	 * The author's serial, 0 when the author is known only by uuid.
	 */
	public long getAttendeeSerial() {
		return attendee != null ? attendee.getSerial() : 0;
	}

	public String getAttendeeUid() {
		return attendeeUid;
	}

	public String getAttendeeName() {
		if (anonymous || attendee == null) {
			return "";
		}
		String name = attendee.name();
		return name == null ? "" : name;
	}

	public String getParentUuid() {
		return parentUuid;
	}

	/** Same as getUuid. */
	public String getSerial() {
		return uuid;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isDeleted() {
		return !visible;
	}

	public boolean isHidden() {
		return !visible;
	}

	public boolean isSynced() {
		return synced;
	}
}
