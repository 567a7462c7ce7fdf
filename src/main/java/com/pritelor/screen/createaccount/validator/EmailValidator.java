/*
 * Validates an email field with three ordered checks and stops at the first that fails. The checks
 * are: required but empty; shorter than the field's minimum length; not matching the platform's
 * email address pattern. Each failure stores a message that getErrorMessage returns until the next
 * validate call resets it.
 */
package com.pritelor.screen.createaccount.validator;

import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.Nullable;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountField.Type;

public class EmailValidator implements CreateAccountFieldValidator<String> {

    private final Type type;

    private String errorMessage;

    public EmailValidator(Type type) {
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

            if ((field.isRequired() || !TextUtils.isEmpty(value))
                    && value != null && value.length() < field.getMinLength()) {
                errorMessage = SEMANTICS.createAccountEmailShortMessage(field.getMinLength());
                return false;
            }

            // Empty optional values skip the pattern match, so they pass.
            if (!TextUtils.isEmpty(value) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                errorMessage = SEMANTICS.createAccountEmailInvalidFormatMessage();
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
