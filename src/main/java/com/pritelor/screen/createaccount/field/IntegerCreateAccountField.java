/*
 * Configured field holding an Integer value, parcelable with the same member order as the other
 * field classes. The value is written last as a plain int, and a null confirm key is written as an
 * empty string. A null value is written as 0, so it comes back as 0 rather than null.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegerCreateAccountField implements CreateAccountField<Integer>
{

    /**
     * Used by Bundle.getParcelableArrayList to rebuild fields of this class.
     */
    public static final Parcelable.Creator<IntegerCreateAccountField> CREATOR = new Parcelable.Creator<IntegerCreateAccountField>()
    {
        @Override
        public IntegerCreateAccountField createFromParcel(Parcel source)
        {
            return new IntegerCreateAccountField(source);
        }

        @Override
        public IntegerCreateAccountField[] newArray(int size)
        {
            return new IntegerCreateAccountField[size];
        }
    };
    private Type type;
    private String key;
    protected boolean required;
    /**
     * Null until set; a parcel round trip turns null into 0.
     */
    private Integer value;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private String confirmKey;
    private int minLength;

    public IntegerCreateAccountField(Type type)
    {
        this.type = type;
    }

    public Type getType()
    {
        return type;
    }

    @Override
    public boolean isRequired()
    {
        return required;
    }

    public String getKey()
    {
        return key;
    }

    public Integer getValue()
    {
        return value;
    }

    public String getHintText()
    {
        return hintText;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setValue(Integer value)
    {
        this.value = value;
    }

    public void setHintText(String hintText)
    {
        this.hintText = hintText;
    }

    public String getEmptyErrorText()
    {
        return this.emptyErrorText;
    }

    public void setEmptyErrorText(String emptyErrorText)
    {
        this.emptyErrorText = emptyErrorText;
    }

    public String getConfirmHintText()
    {
        return confirmHintText;
    }

    public void setConfirmHintText(String confirmHintText)
    {
        this.confirmHintText = confirmHintText;
    }

    public int getMinLength()
    {
        return minLength;
    }

    public void setMinLength(int minLength)
    {
        this.minLength = minLength;
    }

    public String getConfirmKey()
    {
        return confirmKey;
    }

    public void setConfirmKey(String confirmKey)
    {
        this.confirmKey = confirmKey;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte(this.required ? (byte) 1 : (byte) 0);
        dest.writeString(this.hintText);
        dest.writeString(this.emptyErrorText);
        dest.writeString(this.confirmHintText);
        dest.writeInt(this.minLength);
        dest.writeString(this.key);
        String confirmKey = this.confirmKey;
        // Null is written as "", so a restored field always has a non-null confirm key.
        dest.writeString(confirmKey == null ? "" : confirmKey);
        dest.writeValue(this.type);
        // The null check avoids unboxing a null value.
        dest.writeInt(this.value == null ? 0 : this.value);
    }

    /**
     * Reads must follow writeToParcel's order exactly; one mismatch shifts every later read.
     */
    protected IntegerCreateAccountField(Parcel in)
    {
        this.required = in.readByte() != 0;
        this.hintText = in.readString();
        this.emptyErrorText = in.readString();
        this.confirmHintText = in.readString();
        this.minLength = in.readInt();
        this.key = in.readString();
        this.confirmKey = in.readString();
        this.type = (Type) in.readValue(Type.class.getClassLoader());
        // Never null after reading; a 0 here can be a real zero or a value that was never set.
        this.value = in.readInt();
    }
}
