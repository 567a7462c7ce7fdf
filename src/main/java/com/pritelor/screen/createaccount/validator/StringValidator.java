/*
 * Validates a plain text field. A required field must be non-empty, and a required or non-empty
 * value must reach the field's minimum length. The first failing check sets the message and
 * returns false; every call clears the previous message first.
 */
package com.pritelor.screen.createaccount.validator;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountField.Type;

public class StringValidator implements CreateAccountFieldValidator<String> {

    private final Type type;

    private String errorMessage;

    public StringValidator(Type type) {
        this.type = type;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean validate(CreateAccountField<String> field) {

        errorMessage = null;

        if (field != null) {
            String value = field.getValue();

            if (field.isRequired() && TextUtils.isEmpty(value)) {
                errorMessage = field.getEmptyErrorText();
                return false;
            }

            // An empty optional value skips the length check. With a minimum of 3, "ab" fails,
            // while "" passes when the field is optional.
            if ((field.isRequired() || !TextUtils.isEmpty(value)) && value != null && value.length() < field.getMinLength()) {
                errorMessage = SEMANTICS.createAccountTextShortMessage(field.getMinLength());
                return false;
            }
        }

        return true;
    }

    @Override
    public Type getType() {
        return type;
    }
}
