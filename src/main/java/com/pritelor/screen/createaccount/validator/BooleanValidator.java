/*
 * Validates a yes/no create-account field. A required field passes only when its value is true, so
 * null or false fail and take the field's own empty-error text. The message is reset at the start
 * of each validate call and read afterwards through getErrorMessage.
 */
package com.pritelor.screen.createaccount.validator;

import androidx.annotation.Nullable;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountField.Type;

public class BooleanValidator implements CreateAccountFieldValidator<Boolean> {

    private final Type type;

    private String errorMessage;

    public BooleanValidator(Type type) {
        this.type = type;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean validate(CreateAccountField<Boolean> field) {

        errorMessage = null;

        boolean validation = true;
        // A null field passes with no message.
        if (field != null) {

            Boolean value = field.getValue();

            if (field.isRequired() && (value == null || !value)) {
                 validation = false;
            }

            if (!validation) {
                errorMessage = field.getEmptyErrorText();
            }
        }

        return validation;
    }

    @Override
    public Type getType() {
        return type;
    }
}
