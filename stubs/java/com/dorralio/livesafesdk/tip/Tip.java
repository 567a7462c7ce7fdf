/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), which no registry serves: a plain
 * stand-in with only the members the project calls, written from its callers, so that the
 * project's code runs. It talks to no safety service.
 */
package com.dorralio.livesafesdk.tip;

/**
 * A tip reported to the organization.
 */
public class Tip {

    private final int tipTypeId;
    private final String message;

    public Tip(int tipTypeId, String message) {
        this.tipTypeId = tipTypeId;
        this.message = message;
    }

    public int getTipTypeId() {
        return tipTypeId;
    }

    public String getMessage() {
        return message;
    }
}
