/*
 * A game tab that holds one code string. The code comes from the JSON "code" field or is restored
 * from a Parcel. The tab builds its page by passing itself to GameMyCode_F. Parcelling writes the
 * base tab's fields first and the code last, and the private Parcel constructor must read them in
 * that same order.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * Represents the GAME SDK code tab
 *
 */

public class GameTabMyCode extends GameTab implements Parcelable {

  public static final Parcelable.Creator<GameTabMyCode> CREATOR = new Parcelable.Creator<GameTabMyCode>() {

    @Override
    public GameTabMyCode createFromParcel(Parcel source) {
      return new GameTabMyCode(source);
    }

    @Override
    public GameTabMyCode[] newArray(int size) {
      return new GameTabMyCode[size];
    }
  };

  private String code;

  @Override
  public Fragment createFragment() {
    return GameMyCode_F.newInstance(this);
  }

  public String getCode() {
    return code;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(code);
  }

  public GameTabMyCode(JSONObject json) {
    super(json);
    // optString gives an empty string, not null, when "code" is missing.
    this.code = json.optString("code");
  }

  private GameTabMyCode(Parcel in) {
    super(in);
    this.code = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
