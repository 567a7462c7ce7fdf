package com.pritelor.beacon;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;

/**
 * A beacon action holder
 */
public class BeaconAction {

    private final String serial;
    private final TriggerType triggerType;
    private final Date timeStart;
    private final Date timeStop;
    /**
     * A value of zero means no minimum dwell is required.
     */
    private final long minDwellTimeMillis;
    private final String message;
    private final String fallbackMessage;
    private final String deeplinkUrl;
    private final String fallbackDeeplinkUrl;
    private final boolean backgroundModeEnabled;
    private final boolean inRange;
    private final boolean trackingFootFall;
    /**
     * A value of zero means the action never repeats: BeaconHelper.canTrigger refuses it once it
     * has a recorded trigger.
     */
    private final long triggerFrequencyMillis;
    private final int minRssi;
    private final String description;

    public BeaconAction(@NonNull BeaconAction.Fields fields) {
        this.serial = fields.serial;
        this.triggerType = fields.triggerType;
        this.timeStart = fields.timeStart;
        this.timeStop = fields.timeStop;
        this.minDwellTimeMillis = fields.minDwellTimeMillis;
        this.message = fields.message;
        this.fallbackMessage = fields.fallbackMessage;
        // A null deeplink is normalised to an empty string, so getDeeplinkUrl stays non-null and
        // Uri.parse always gets a value. The fallback URL is not normalised and may be null.
        this.deeplinkUrl = fields.deeplinkUrl != null ? fields.deeplinkUrl : "";
        this.fallbackDeeplinkUrl = fields.fallbackDeeplinkUrl;
        this.backgroundModeEnabled = fields.backgroundModeEnabled;
        this.inRange = fields.inRange;
        this.trackingFootFall = fields.trackingFootFall;
        this.triggerFrequencyMillis = fields.triggerFrequencyMillis;
        this.minRssi = fields.minRssi;
        this.description = fields.description;
    }

    // Get the tracking name
    @NonNull
    public String getTrackingName() {
        // The name is the serial, plus "_" and the event serial when the deeplink resolves to an
        // Event in the current event. For example, serial A1 with event E9 gives "A1_E9".
        String name = this.serial;

        // An empty deeplink is still parsed here. Only getNav switches to the fallback URL.
        Nav nav = new Nav(Uri.parse(this.deeplinkUrl));
        DataObject dataObject = nav.getDataObject();

        if (nav.isCurrentEvent() && dataObject instanceof Event) {
            name += "_" + dataObject.getSerial();
        }

        return name;
    }

    /**
     * Get the deeplink URL used to navigate
     *
     * @return a URL
     */
    @NonNull
    public String getDeeplinkUrl() {
        return this.deeplinkUrl;
    }

    /**
     * Get a static fallback URL if the deeplink URL cannot be used
     *
     * @return a URL
     */
    public String getFallbackDeeplinkUrl() {
        return this.fallbackDeeplinkUrl;
    }

    /**
     * Get the fallback message
     *
     * @return string
     */
    public String getFallbackMessage() {
        return this.fallbackMessage;
    }

    /**
     * Get the human readable message associated with action
     *
     * @return the message
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * This is the minimum amount of dwell time in milliseconds
     * a user must spend in range of the beacon to trigger
     * this action.
     *
     * @return the milliseconds or zero
     */
    public long getMinDwellTimeMillis() {
        return this.minDwellTimeMillis;
    }

    /**
     * The navigation for this beacon action
     *
     * @return The {@link Nav} or null
     */
    public Nav getNav() {
        // This tries the primary deeplink, then the fallback. It returns null only when both are
        // null or empty.
        String deeplink = this.getDeeplinkUrl();

        if (TextUtils.isEmpty(deeplink)) {
            deeplink = this.getFallbackDeeplinkUrl();
        }

        if (TextUtils.isEmpty(deeplink)) {
            return null;
        }

        return new Nav(Uri.parse(deeplink));
    }

    /**
     * Return the unique serial of this beacon action
     *
     * @return The serial
     */
    public String getSerial() {
        return this.serial;
    }

    @Override
    public int hashCode() {
        // Equality and hashing use only the serial, so actions with the same serial but different
        // fields count as equal. The serial must be non-null or both methods throw.
        return this.serial.hashCode();
    }

    /**
     * This is the number of milliseconds between repeated execution of the same action.
     *
     * @return A frequency or 0 milliseconds.
     */
    public long getTriggerFrequencyMillis() {
        return this.triggerFrequencyMillis;
    }

    /**
     * Returns the type of trigger used for this action
     *
     * @return the trigger type
     */
    public TriggerType getTriggerType() {
        return this.triggerType;
    }

    /**
     * Check the status of background mode
     *
     * @return <code>true</code> if enabled
     */
    public boolean isBackgroundModeEnabled() {
        return this.backgroundModeEnabled;
    }

    /**
     * Returns whether we are in range of the beacon
     * or not
     *
     * @return <code>true</code> if we are in range
     */
    public boolean isInRange() {
        return this.inRange;
    }

    /**
     * Checks if this beacon action is active now.
     *
     * @return Returns true if the trigger action is active now.
     */
    public boolean isActiveNow() {
        // Both bounds are inclusive and a null bound is open. With start 10:00 and stop 11:00, the
        // action is active at exactly 10:00 and at 11:00, and inactive at 11:01.
        Date now = DateUtil.now();
        if (this.timeStart != null &&
            !this.timeStart.before(now) &&
            !this.timeStart.equals(now)) {
            return false;
        }
        if (this.timeStop != null &&
            !this.timeStop.after(now) &&
            !this.timeStop.equals(now)) {
            return false;
        }

        return true;
    }

    /**
     * Returns whether this beacon is tracking foot fall
     *
     * @return <code>true</code> if it is
     */
    public boolean isTrackingFootFall() {
        return this.trackingFootFall;
    }

    /**
     * Check it matches the RSSI specified
     *
     * @param rssi the rssi
     * @return <code>true</code> if is does.
     */
    public boolean matchesRssi(int rssi) {
        // A minRssi of 0 means no threshold. A negative minRssi needs a strictly stronger signal,
        // so -70 accepts -65 but rejects -70 and -80. A positive minRssi never matches.
        return this.minRssi < 0 && this.minRssi < rssi || this.minRssi == 0;
    }

    @Override
    public String toString() {
        return "BeaconAction{" +
               "mSerial=" + serial +
               ", mTriggerType=" + triggerType +
               ", mTimeStart=" + timeStart +
               ", mTimeStop=" + timeStop +
               ", mMinDwellTimeInMilli=" + minDwellTimeMillis +
               ", mMessage='" + message + '\'' +
               ", mFallbackMessage='" + fallbackMessage + '\'' +
               ", mDeeplinkUrl='" + deeplinkUrl + '\'' +
               ", mFallbackDeeplinkUrl='" + fallbackDeeplinkUrl + '\'' +
               ", mIsBackgroundModeEnabled=" + backgroundModeEnabled +
               ", mIsInRange=" + inRange +
               ", mIsTrackingFootFall=" + trackingFootFall +
               ", mTriggerFrequencyMilliseconds=" + triggerFrequencyMillis +
               ", mDescription=" + this.description +
               '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || BeaconAction.class != o.getClass()) {
            return false;
        }
        BeaconAction that = (BeaconAction) o;
        return this.serial.equals(that.serial);
    }

    /**
     * This is a mutable holder filled field by field by BeaconActionDAO. The "" defaults can be
     * overwritten with null from the cursor, which the constructor handles for deeplinkUrl only.
     */
    public static class Fields {

        String serial;
        TriggerType triggerType;
        Date timeStart;
        Date timeStop;
        long minDwellTimeMillis;
        String message;
        String fallbackMessage;
        String deeplinkUrl = "";
        String fallbackDeeplinkUrl = "";
        boolean backgroundModeEnabled;
        boolean inRange;
        boolean trackingFootFall;
        long triggerFrequencyMillis;
        int minRssi;
        String description;

    }

}
