/*
 * Validates a combined password-and-confirmation value, but only when the field is required;
 * optional or null fields always pass. Checks run in order and stop at the first failure: password
 * present, password at least the minimum length, confirmation present, then the two exactly equal.
 * The first failure's message stays stored until the next validate call clears it.
 */
package com.pritelor.screen.createaccount.validator;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.PasswordConfirmPassword;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountField.Type;

public class PasswordConfirmPasswordValidator implements CreateAccountFieldValidator<PasswordConfirmPassword> {

    private final Type type;

    private String errorMessage;

    public PasswordConfirmPasswordValidator(Type type) {
        this.type = type;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean validate(CreateAccountField<PasswordConfirmPassword> field) {

        errorMessage = null;

        if (field != null) {

            PasswordConfirmPassword value = field.getValue();

            if (field.isRequired()) {
                if (value == null || TextUtils.isEmpty(value.getPassword())) {
                    errorMessage = field.getEmptyErrorText();
                    return false;
                }

                // Only the password's length is checked; the confirmation just has to match it
                // exactly.
                if (value.getPassword().length() < field.getMinLength()) {
                    errorMessage = SEMANTICS.createAccountPasswordShortMessage(field.getMinLength());
                    return false;
                }

                // A missing confirmation reuses the field's empty-error text rather than a
                // separate message.
                if (TextUtils.isEmpty(value.getConfirmPassword())) {
                    errorMessage = field.getEmptyErrorText();
                    return false;
                }

                // The comparison is case-sensitive, so "Secret1" and "secret1" count as a
                // mismatch.
                if (!value.getPassword().equals(value.getConfirmPassword())) {
                    errorMessage = SEMANTICS.createAccountPasswordsMismatchMessage();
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
