/*
 * Holds one string-valued account-creation form entry: its type, key, hint, error text, a length
 * number, a required flag, a second confirm key and hint, and the current value. Getters and
 * setters read and write these fields, and several interface accessors map onto fields with other
 * names: the empty error text lives in helperText, the min length in maxLength, the confirm hint
 * in description and the confirm key in confirmValue. Instances are Parcelable, so writeToParcel
 * and the protected Parcel constructor must handle the fields in the same order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

public class StringCreateAccountField implements CreateAccountField<String> {

    protected boolean required;
    private String hintText;
    private String helperText;
    private String description;
    private int maxLength;
    private String key;
    private String confirmValue;
    private Type type;
    private String value;

    /**
     * Android looks up a public static CREATOR on Parcelable classes; this one delegates to the
     * Parcel constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<StringCreateAccountField> CREATOR = new Parcelable.Creator<StringCreateAccountField>() {
        @Override
        public StringCreateAccountField createFromParcel(Parcel parcel) {
            return new StringCreateAccountField(parcel);
        }

        @Override
        public StringCreateAccountField[] newArray(int size) {
            return new StringCreateAccountField[size];
        }
    };

    /**
     * Only the type is set here; every other field keeps its Java default (null strings, false, 0)
     * until a setter runs.
     */
    public StringCreateAccountField(Type type) {
        this.type = type;
    }

    /**
     * Gets the empty error text
     */
    @Override
    public String getEmptyErrorText() {
        return this.helperText;
    }

    /**
     * Sets the empty error text
     */
    @Override
    public void setEmptyErrorText(String emptyErrorText) {
        this.helperText = emptyErrorText;
    }

    /**
     * Sets the min length
     */
    @Override
    public void setMinLength(int number) {
        // The number is stored in maxLength, and getMinLength returns that same field; the field
        // views turn on their character counter when it is above zero.
        this.maxLength = number;
    }

    /**
     * Gets the min length
     */
    @Override
    public int getMinLength() {
        return this.maxLength;
    }

    /**
     * Gets the value
     *
     * @return the value
     */
    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Get the type
     */
    @Override
    public Type getType() {
        return this.type;
    }

    /**
     * Check if required
     */
    @Override
    public boolean isRequired() {
        return this.required;
    }

    /**
     * Gets the hint text
     */
    @Override
    public String getHintText() {
        return this.hintText;
    }

    /**
     * Gets the key
     */
    @Override
    public String getKey() {
        return this.key;
    }

    /**
     * Sets the required
     */
    @Override
    public void setRequired(boolean isRequired) {
        this.required = isRequired;
    }

    /**
     * Sets the key
     */
    @Override
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Sets the hint text
     */
    @Override
    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    /**
     * Gets the confirm hint text
     */
    @Override
    public String getConfirmHintText() {
        return this.description;
    }

    /**
     * Gets the confirm key
     */
    @Override
    public String getConfirmKey() {
        return this.confirmValue;
    }

    /**
     * Sets the confirm key
     */
    @Override
    public void setConfirmKey(String key) {
        this.confirmValue = key;
    }

    /**
     * Sets the confirm hint text
     */
    @Override
    public void setConfirmHintText(String text) {
        this.description = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flag is written as a single byte, 1 or 0, matching the readByte() != 0 in the Parcel
        // constructor.
        out.writeByte((byte) (this.required ? 1 : 0));
        out.writeString(this.hintText);
        out.writeString(this.helperText);
        out.writeString(this.description);
        out.writeInt(this.maxLength);
        out.writeString(this.key);
        // A null confirm key is replaced before writing, so a restored instance never holds null
        // here.
        out.writeString(this.confirmValue == null ? "" : confirmValue);
        // writeValue records the enum's class with the value, which is why the reader passes a
        // class loader that can load Type.
        out.writeValue(this.type);
        // As with the confirm key, a null value is replaced before writing, so the restored value
        // is never null.
        out.writeString(this.value == null ? "" : this.value);
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving a read or write on either side
     * shifts every later field.
     */
    protected StringCreateAccountField(Parcel in) {
        this.required = in.readByte() != 0;
        this.hintText = in.readString();
        this.helperText = in.readString();
        this.description = in.readString();
        this.maxLength = in.readInt();
        this.key = in.readString();
        this.confirmValue = in.readString();
        this.type = (Type) in.readValue(Type.class.getClassLoader());
        this.value = in.readString();
    }


}
