/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), which no registry serves: a plain
 * stand-in with only the members the project calls, written from its callers, so that the
 * project's code runs. It talks to no safety service.
 */
package com.dorralio.livesafesdk.tip;

/**
 * An emergency call to place: the number, the message sent with it and its tip type.
 */
public class EmergencyCall {

    private final String message;
    private final String number;
    private final int tipTypeId;
    private final boolean track;

    private EmergencyCall(Builder builder) {
        this.message = builder.message;
        this.number = builder.number;
        this.tipTypeId = builder.tipTypeId;
        this.track = builder.track;
    }

    public String getMessage() {
        return message;
    }

    public String getNumber() {
        return number;
    }

    public int getTipTypeId() {
        return tipTypeId;
    }

    public boolean isTrack() {
        return track;
    }

    public static class Builder {
        private String message;
        private String number;
        private int tipTypeId;
        private boolean track;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setTipTypeId(int tipTypeId) {
            this.tipTypeId = tipTypeId;
            return this;
        }

        public Builder setTrack(boolean track) {
            this.track = track;
            return this;
        }

        public EmergencyCall build() {
            return new EmergencyCall(this);
        }
    }
}
