package com.pritelor.library.feature.bot.data;

import android.content.Context;

import com.pritelor.core.user.User;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.UUID;

/**
 * Defines utility functions for bot operations and encapsulates the
 * knowledge of various identifiers for bots in general.
 */

public class BotUtil {

    /**
     * The random suffix is drawn once per process, so the id differs after every restart and must
     * not be stored expecting a match later.
     */
    private final static String systemId = "system:::" + UUID.randomUUID()
            .toString();

    /**
     * Gets the unique identifier for an anonymous user.
     *
     * @param context the context to generate the unique ID
     * @return the string identifier for an anonymous user
     */
    public static String anonymousId(Context context) {
        return "anonymous:::" + Util.getUniqueId(context);
    }

    /**
     * Gets the bot identifier for a remote bot reference.
     *
     * @param id the bot reference
     * @return the unique bot identifier
     */
    public static String botId(long id) {
        return "bot:::" + id;
    }

    /**
     * Attempts to parse out the bot id from a recipient guid and where
     * applicable returns the parsed bot id or null if the bot id
     * couldn't be extracted out of the guid format.
     *
     * @param recipientGuid the guid to parse
     * @return the parsed out identifier, if the guid isn't in a valid
     *     bot identifier format, null is returned
     */
    public static Long parseBotId(String recipientGuid) {
        // A null recipientGuid throws NullPointerException here rather than returning null.
        if (!recipientGuid.startsWith("bot:::")) {
            return null;
        }

        try {
            // 6 is the length of "bot:::". For example, "bot:::42" gives 42, while "bot:::" or
            // "bot:::x" fail to parse and return null.
            return Long.valueOf(recipientGuid.substring(6, recipientGuid
                    .length()));
        } catch (IndexOutOfBoundsException | NumberFormatException ex) {
            // ignore
        }

        return null;
    }

    /**
     * Given a user, returns the equiv attendee id for that user
     *
     * @param user the user to get the attendee id for
     * @return the attendee id for the user, or null if the user is null
     */
    public static String attendeeId(User user) {
        return user != null
                ? "attendees.attendee:::" + user.getId()
                : null;
    }

    /**
     * Generates a message hash
     *
     * @param id the chat message id
     * @param guid the recipient or initiating person guid
     * @param sent the time the message was sent
     * @return the chat message hash
     */
    public static String hashMessageKey(String id, String guid, Date sent) {
        // Parts are joined with no separator, with sent as epoch milliseconds: guid "g", time 1000
        // and id "5" hash "g10005". A null sent throws.
        return MathUtil.sha256(guid + sent.getTime() + id);
    }

    /**
     * Gets the system identifier, generated randomly once per process.
     *
     * @return the system identifier
     */
    public static String getSystemId() {
        return BotUtil.systemId;
    }
}
