package com.selbero.azimov.model;

import com.selbero.azimov.interfaces.PSNMessage;

import java.util.Date;

/**
 * An attendee comment shared on PSN
 *
 */
public class Comment implements PSNMessage {

	private String authorName;
	private String body;
	private String subject;
	private Attendee attendee;
	private boolean mine;
	private Date timestamp;
	private boolean deleted;
	/**
	 * hidden and serial are final; every field is set only in the constructor.
	 */
	private final boolean hidden;
	private final String serial;
	
	/**
	 * serial comes before hidden in the arguments, the reverse of the field order.
	 */
	public Comment(String authorName, String body, String subject,
                   Attendee attendee, boolean mine, Date timestamp, boolean deleted,
                   String serial, boolean hidden) {
		this.authorName = authorName;
		this.body = body;
		this.subject = subject;
		this.attendee = attendee;
		this.mine = mine;
		this.timestamp = timestamp;
		this.deleted = deleted;
		this.serial = serial;
		this.hidden = hidden;
	}

	@Override
	public String getBody(){
		return body;
	}
	
	@Override
	public String getAuthorName(){
		return authorName;
	}
	
	@Override
	public Date getTimestamp(){
		return timestamp;
	}

	/**
	 * These attendee accessors need a non-null attendee and throw otherwise.
	 */
	public long getAttendeeSerial() {
		return attendee.getSerial();
	}
	
	public String getAttendeeUid() {
		return attendee.getOriginalSerial();
	}


	public String getAttendeeName() {
		return attendee.name();
	}
	
	public String getSerial() {
		return serial;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public boolean isMine() {
		return mine;
	}
	
	public boolean isDeleted() {
		return deleted;
	}
	
    public boolean isHidden() {
        return hidden;
    }
    
    
}
