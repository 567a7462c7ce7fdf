/*
 * Password field whose value pairs a password with its confirmation in PasswordConfirmPassword. It
 * is parcelable with the same member order as the other field classes. After the shared members
 * come two strings, password then confirmation. A null value is written as two empty strings, so a
 * restored field always has a value object.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;

import com.pritelor.screen.createaccount.PasswordConfirmPassword;

public class PasswordsCreateAccountField implements CreateAccountField<PasswordConfirmPassword> {
    /**
     * Used by Bundle.getParcelableArrayList to rebuild fields of this class.
     */
    public static final Creator<PasswordsCreateAccountField> CREATOR = new Creator<PasswordsCreateAccountField>()
    {
        @Override
        public PasswordsCreateAccountField createFromParcel(Parcel source)
        {
            return new PasswordsCreateAccountField(source);
        }

        @Override
        public PasswordsCreateAccountField[] newArray(int size)
        {
            return new PasswordsCreateAccountField[size];
        }
    };

    private CreateAccountField.Type type;
    private String key;
    protected boolean required;
    /**
     * Null until set; the Parcel constructor always creates one.
     */
    private PasswordConfirmPassword value;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private String confirmKey;
    private int minLength;

    public PasswordsCreateAccountField(CreateAccountField.Type type)
    {
        this.type = type;
    }

    public CreateAccountField.Type getType()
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

    public PasswordConfirmPassword getValue()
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

    public void setValue(PasswordConfirmPassword value)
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

        // Defaults keep the layout at two strings, which the reader always expects.
        String password = "";
        String passwordConfirmation = "";

        if (this.value != null)
        {
            // The getters' results are written as they are, so a null inside the value is written
            // as a null string.
            password = this.value.getPassword();
            passwordConfirmation = value.getConfirmPassword();
        }

        dest.writeString(password);
        dest.writeString(passwordConfirmation);
    }

    /**
     * Reads must follow writeToParcel's order exactly; one mismatch shifts every later read.
     */
    protected PasswordsCreateAccountField(Parcel in)
    {
        this.required = in.readByte() != 0;
        this.hintText = in.readString();
        this.emptyErrorText = in.readString();
        this.confirmHintText = in.readString();
        this.minLength = in.readInt();
        this.key = in.readString();
        this.confirmKey = in.readString();
        this.type = (CreateAccountField.Type) in.readValue(CreateAccountField.Type.class.getClassLoader());
        // Java evaluates arguments left to right, so the first string read, the password, goes to
        // the first constructor parameter, in the order written.
        this.value = new PasswordConfirmPassword(in.readString(), in.readString());
    }
}
