/*
 * Immutable value pairing an integer sort order with a display label that can be passed through a
 * Parcel. Equality and hash code cover both fields and allow a null label, and CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.pritelor.multievent.view.sort;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Event presentation approach.
 *
 */
@Deprecated
public class MEGSort implements Parcelable {

    private final int sortOrder;
    private final String sortLabel;

    public MEGSort(final int sortOrder, final String sortLabel) {
        this.sortOrder = sortOrder;
        this.sortLabel = sortLabel;
    }

    public String getSortLabel() {
        return sortLabel;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || MEGSort.class != o.getClass()) { return false; }

        MEGSort that = (MEGSort) o;

        // The label check handles null: two null labels match, but a null and a non-null label do
        // not.
        return sortOrder == that.sortOrder
                && !(sortLabel != null ? !sortLabel.equals(that.sortLabel) : that.sortLabel != null);
    }

    @Override
    public int hashCode() {
        int result = sortOrder;
        // Example: order 2 with a null label hashes to 31 * 2 + 0 = 62.
        result = 31 * result + (sortLabel != null ? sortLabel.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sortOrder);
        dest.writeString(sortLabel);
    }

    protected MEGSort(Parcel in) {
        // Reads must keep the write order of writeToParcel, which is the int first and then the
        // string.
        sortOrder = in.readInt();
        sortLabel = in.readString();
    }

    public static final Creator<MEGSort> CREATOR = new Creator<MEGSort>() {
        @Override
        public MEGSort createFromParcel(Parcel source) {
            return new MEGSort(source);
        }

        @Override
        public MEGSort[] newArray(int size) {
            return new MEGSort[size];
        }
    };
}
