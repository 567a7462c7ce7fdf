package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * Abstract version of the game tab that renders the different game tabs
 */
public abstract class GameTab implements Parcelable {

    // the label for the game tab
    private String label;

    // the key of the tab
    private String key;

    /**
     * A missing "label" or "key" becomes "". Tabs with the same key, including two without one,
     * answer each other's update events.
     */
    public GameTab(JSONObject jsonObject) {
        this.label = jsonObject.optString("label");
        this.key = jsonObject.optString("key");
    }

    /**
     * Accesses the label for this game tab
     *
     * @return Returns the label of the game tab
     */
    public String getLabel() {
        return label;
    }

    /**
     * Accesses the key for this tab
     *
     * @return Gets the key for this tab
     */
    public String getKey() {
        return key;
    }

    /**
     * Creates the fragment to be displayed inside of the view pager that defines the tabs
     */
    public abstract Fragment createFragment();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Label then key: the Parcel constructor must read in this order, and subclasses write their
     * fields after these.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.key);
    }

    /**
     * Reads in the same order writeToParcel wrote.
     */
    protected GameTab(Parcel in) {
        this.label = in.readString();
        this.key = in.readString();
    }
}
