/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), whose library is not in the tree
 * and not served here. Written from the project's callers only: the members they use, kept in memory.
 */
package com.dorralio.livesafesdk.tip;

import java.util.Date;

/**
 * A submitted tip (a report, an emergency message or a call).
 */
public class Tip {
    private final int tipTypeId;
    private final String message;
    private final Date created;

    public Tip(int tipTypeId, String message, Date created) {
        this.tipTypeId = tipTypeId;
        this.message = message;
        this.created = created;
    }

    public int getTipTypeId() { return tipTypeId; }
    public String getMessage() { return message; }
    public Date getCreated() { return created; }
}
