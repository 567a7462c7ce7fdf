/*
 * A game tab that holds a list of integers parsed from the JSON "attendees" array. The tab builds
 * its page by passing itself to GameMyNetwork_F. In a Parcel the list is written as one
 * serializable value after the base tab's fields, so the Parcel constructor reads super first and
 * then casts that value back.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents the GAME SDK network tab
 *
 */

public class GameTabMyNetwork extends GameTab implements Parcelable {

  public static final Parcelable.Creator<GameTabMyNetwork> CREATOR = new Parcelable.Creator<GameTabMyNetwork>() {

    @Override
    public GameTabMyNetwork createFromParcel(Parcel source) {
      return new GameTabMyNetwork(source);
    }

    @Override
    public GameTabMyNetwork[] newArray(int size) {
      return new GameTabMyNetwork[size];
    }
  };

  private ArrayList<Integer> attendees;

  @Override
  public Fragment createFragment() {
    return GameMyNetwork_F.newInstance(this);
  }

  public ArrayList<Integer> getAttendees() {
    return attendees;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeSerializable(attendees);
  }

  public GameTabMyNetwork(JSONObject json) {
    super(json);
    final JSONArray attendeeList = json.optJSONArray("attendees");
    // When "attendees" is missing or is not an array, attendees stays null, so getAttendees can
    // return null.
    if (attendeeList != null) {
      this.attendees = Util.jsonArrayToIntegerList(attendeeList);
    }
  }

  @SuppressWarnings("unchecked")
    private GameTabMyNetwork(Parcel in) {
    super(in);
    // The cast matches writeToParcel, which writes either this ArrayList<Integer> or null. A null
    // written there reads back as null.
    this.attendees = (ArrayList<Integer>) in.readSerializable();
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
