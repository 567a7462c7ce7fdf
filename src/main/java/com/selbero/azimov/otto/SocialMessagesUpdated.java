package com.selbero.azimov.otto;

/**
 * Posted on the bus when the social network messages were updated.
 */
public class SocialMessagesUpdated {
}
