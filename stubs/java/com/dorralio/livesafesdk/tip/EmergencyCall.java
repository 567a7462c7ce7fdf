/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), whose library is not in the tree
 * and not served here. Written from the project's callers only: the members they use, kept in memory.
 */
package com.dorralio.livesafesdk.tip;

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

    public String getMessage() { return message; }
    public String getNumber() { return number; }
    public int getTipTypeId() { return tipTypeId; }
    public boolean isTrack() { return track; }

    public static class Builder {
        private String message;
        private String number;
        private int tipTypeId;
        private boolean track;

        public Builder setMessage(String message) { this.message = message; return this; }
        public Builder setNumber(String number) { this.number = number; return this; }
        public Builder setTipTypeId(int tipTypeId) { this.tipTypeId = tipTypeId; return this; }
        public Builder setTrack(boolean track) { this.track = track; return this; }

        public EmergencyCall build() {
            return new EmergencyCall(this);
        }
    }
}
