package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An action of the game that scores (open a session, scan a code...): its key, title, points,
 * how often it counts, its pictures and the user's progress on it; an action may group child
 * actions.
 */
public class GameAction implements Parcelable {

    private String key;
    private String title;
    private String description;
    private Integer points;
    private Integer maxUses;
    private boolean visible;
    private String pictureUrl;
    private String lockedPictureUrl;
    private GameActionUserData user;
    private ArrayList<GameAction> children;

    /**
     * @param json              the action as the game service sends it
     * @param lockedPictureBase the picture shown while an action is locked, when it has none
     */
    public GameAction(JSONObject json, String lockedPictureBase) {
        this.key = json.optString("key").toLowerCase(java.util.Locale.US);
        this.title = json.optString("title");
        this.description = json.optString("description");
        this.points = json.has("points") ? Integer.valueOf(json.optInt("points")) : null;
        this.maxUses = json.has("max_uses") ? Integer.valueOf(json.optInt("max_uses")) : null;
        this.visible = json.optBoolean("visible", true);
        this.pictureUrl = json.optString("picture_url");
        String locked = json.optString("locked_picture_url");
        this.lockedPictureUrl = TextUtils.isEmpty(locked) ? lockedPictureBase : locked;
        JSONObject userJson = json.optJSONObject("user");
        this.user = userJson != null ? new GameActionUserData(userJson) : null;
        JSONArray childrenJson = json.optJSONArray("children");
        if (childrenJson != null) {
            this.children = new ArrayList<>(childrenJson.length());
            for (int i = 0; i < childrenJson.length(); i++) {
                JSONObject child = childrenJson.optJSONObject(i);
                if (child != null) {
                    children.add(new GameAction(child, lockedPictureBase));
                }
            }
        }
    }

    private GameAction(Parcel in) {
        this.key = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.points = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxUses = (Integer) in.readValue(Integer.class.getClassLoader());
        this.visible = in.readByte() != 0;
        this.pictureUrl = in.readString();
        this.lockedPictureUrl = in.readString();
        this.user = in.readParcelable(GameActionUserData.class.getClassLoader());
        if (in.readByte() != 0) {
            this.children = new ArrayList<>();
            in.readTypedList(this.children, CREATOR);
        }
    }

    public static final Creator<GameAction> CREATOR = new Creator<GameAction>() {
        @Override
        public GameAction createFromParcel(Parcel in) {
            return new GameAction(in);
        }

        @Override
        public GameAction[] newArray(int size) {
            return new GameAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeValue(points);
        dest.writeValue(maxUses);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(pictureUrl);
        dest.writeString(lockedPictureUrl);
        dest.writeParcelable(user, flags);
        dest.writeByte((byte) (children != null ? 1 : 0));
        if (children != null) {
            dest.writeTypedList(children);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Integer getPoints() {
        return points;
    }

    /**
     * @return how many times the action scores, null or 0 for no limit
     */
    public Integer getMaxUses() {
        return maxUses;
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * @return the user's progress on the action, null when none
     */
    public GameActionUserData getUser() {
        return user;
    }

    public List<GameAction> getChildren() {
        return children;
    }

    /**
     * @return true once the user performed the action at least once
     */
    public boolean isUnlocked() {
        return user != null && user.getCount() != null && user.getCount() > 0;
    }

    /**
     * @return the picture to show: the action's own once unlocked, the locked one before
     */
    public String getDisplayPictureUrl() {
        if (isUnlocked() || TextUtils.isEmpty(lockedPictureUrl)) {
            return pictureUrl;
        }
        return lockedPictureUrl;
    }
}
