/*
 * Validates an integer field. A required field must have a value, and any value present must reach
 * the field's minimum length, counted in characters of its decimal text. Checks stop at the first
 * failure and store the message read later through getErrorMessage.
 */
package com.pritelor.screen.createaccount.validator;

import androidx.annotation.Nullable;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountField.Type;

public class IntegerValidator implements CreateAccountFieldValidator<Integer> {

    private final Type type;

    private String errorMessage;

    public IntegerValidator(Type type) {
        this.type = type;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean validate(CreateAccountField<Integer> field) {

        errorMessage = null;

        if (field != null) {
            Integer value = field.getValue();

            if (field.isRequired() && value == null) {
                errorMessage = field.getEmptyErrorText();
                return false;
            }

            if ((field.isRequired() || value != null)) {

                // Length counts every character of the decimal form, including a sign. With a
                // minimum of 3, 42 fails but -42 passes.
                String str = value == null ? "" : value.toString();
                if (str.length() < field.getMinLength()) {
                    errorMessage = SEMANTICS.createAccountNumberShortMessage(field.getMinLength());
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public Type getType() {
        return type;
    }
}
