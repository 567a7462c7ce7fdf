/*
 * Checks that two create-account fields hold matching values, such as an entry and its
 * confirmation. Both fields must share a type, and either both values are null or the first equals
 * the second. On a mismatch it builds a message from both fields' hint texts, and each validate
 * call clears the previous message first.
 */
package com.pritelor.screen.createaccount.validator;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.field.CreateAccountField;

public class ConfirmMultiValidator {

    private final CreateAccountField field;
    private final CreateAccountField confirmField;

    private String errorMessage;

    public ConfirmMultiValidator(CreateAccountField field, CreateAccountField confirmField) {
        this.field = field;
        this.confirmField = confirmField;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean validate() {
        errorMessage = null;

        boolean validation = confirmField != null
                && field.getType() == confirmField.getType()
                && (confirmField.getValue() == null && field.getValue() == null
                || field.getValue() != null && field.getValue().equals(confirmField.getValue()));

        if (!validation) {
            String fieldHint = field.getHintText();
            // A missing confirm field contributes an empty hint, so the message can still be
            // built.
            String confirmHint = confirmField == null ? "" : confirmField.getHintText();
            errorMessage = SEMANTICS.createAccountConfirmFieldsMismatchMessage(fieldHint, confirmHint);
        }

        return validation;
    }
}
