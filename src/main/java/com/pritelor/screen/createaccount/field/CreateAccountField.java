/*
 * Common contract for a configured form field with value type T: its type, key, texts, rules,
 * confirm link and value, all parcelable so field lists fit in a bundle.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcelable;

public interface CreateAccountField<T> extends Parcelable
{

    /**
     * Names must stay lowercase, because the factory lowercases the configured type string before
     * valueOf.
     */
    enum Type
    {
        text,
        number,
        bool,
        password,
        email,
    }

    Type getType();

    void setRequired(boolean required);

    boolean isRequired();

    void setKey(String key);

    String getKey();

    void setHintText(String hintText);

    String getHintText();

    void setEmptyErrorText(String emptyErrorText);

    String getEmptyErrorText();

    void setMinLength(int minLength);

    int getMinLength();

    void setConfirmHintText(String confirmHintText);

    String getConfirmHintText();

    T getValue();

    void setValue(T value);

    void setConfirmKey(String confirmKey);

    String getConfirmKey();
}
