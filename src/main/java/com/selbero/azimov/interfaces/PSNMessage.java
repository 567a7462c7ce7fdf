package com.selbero.azimov.interfaces;

import java.util.Date;

/**
 * A message of the private social network (a post or a comment).
 */
public interface PSNMessage {

    String getUuid();

    /** The text as sent to the PSN api. */
    String getMessage();

    String getBody();

    String getAuthorName();

    Date getTimestamp();
}
