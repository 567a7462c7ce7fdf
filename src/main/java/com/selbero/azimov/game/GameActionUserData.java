/*
 * Holds one user's progress on a game action: when it was unlocked, a count and points, each null
 * when absent. It is built from a server JSON object or restored from a Parcel. writeToParcel and
 * the Parcel constructor must handle count, points and then the timestamp in the same order.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbero.azimov.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * The user details for a GameAction
 */
public class GameActionUserData implements Parcelable {

    private Date unlockedTimestamp;
    private Integer count;
    private Integer points;

    public Integer getCount() {
        return count;
    }

    public Integer getPoints() {
        return points;
    }

    /**
     * @return when the user unlocked the action, null while locked
     */
    public Date getUnlockedTimestamp() {
        return unlockedTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.count);
        dest.writeValue(this.points);
        // A null timestamp is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(this.unlockedTimestamp != null ? this.unlockedTimestamp.getTime() : -1);
    }

    public static final Creator<GameActionUserData> CREATOR = new Creator<GameActionUserData>() {
        @Override
        public GameActionUserData createFromParcel(Parcel in) {
            return new GameActionUserData(in);
        }

        @Override
        public GameActionUserData[] newArray(int size) {
            return new GameActionUserData[size];
        }
    };

    private GameActionUserData(Parcel in) {
        // readValue mirrors writeValue, so a null count or points stays null after the round trip.
        this.count = (Integer) in.readValue(Integer.class.getClassLoader());
        this.points = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpUnlockedTimestamp = in.readLong();
        this.unlockedTimestamp = tmpUnlockedTimestamp == -1 ? null : new Date(tmpUnlockedTimestamp);
    }

    public GameActionUserData(JSONObject json) {

        if (json.has("unlocked_timestamp")) {
            unlockedTimestamp =
                    DateUtil.DateBuilder.fromIso8601(json.optString("unlocked_timestamp")).getDate();
        }

        // A present key always gives a number, since optInt yields 0 when the value is not
        // numeric; only a missing key gives null.
        count = json.has("count") ? Integer.valueOf(json.optInt("count")) : null;

        points = json.has("points") ? Integer.valueOf(json.optInt("points")) : null;
    }
}
