/*
 * Identifies a recommendation's object type and optional subtype. It can be passed in a Parcel by
 * writing type, then subtype.
 */
package com.pritelor.library.feature.recommendations.app.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class RecommendationObjectType(val type: String, val subtype: String?) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    dest.writeString(subtype)
  }

  companion object CREATOR : Parcelable.Creator<RecommendationObjectType> {
    /**
     * Reads follow the write order, type then subtype. The !! makes a null type throw.
     */
    override fun createFromParcel(parcel: Parcel) =
      RecommendationObjectType(parcel.readString()!!, parcel.readString())

    override fun newArray(size: Int): Array<RecommendationObjectType?> = arrayOfNulls(size)
  }
}
