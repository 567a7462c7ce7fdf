package com.selbero.azimov.voting;

import com.pritelor.config.CONFIG;

/**
 * The voting configuration of the event: whether the attendees vote (favorites of the voting index
 * entries are votes) and the details display type of the index entries that are voted on.
 */
public class VotingConfiguration {

    public boolean isEnabled() {
        return CONFIG.isVotingEnabled();
    }

    /**
     * The details display type of the index entries voted on (they are kept out of the favorites
     * and search lists).
     */
    public String getDisplayType() {
        return CONFIG.getVotingDetailDisplayType();
    }
}
