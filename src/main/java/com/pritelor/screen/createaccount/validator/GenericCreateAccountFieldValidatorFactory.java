/*
 * Maps each field type to a new validator that keeps that type. Text maps to the string validator,
 * number to the integer one, bool to the boolean one, password to the password-and-confirmation
 * validator, and email to the email one.
 */
package com.pritelor.screen.createaccount.validator;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public class GenericCreateAccountFieldValidatorFactory implements CreateAccountFieldValidatorFactory {

    @Override
    public CreateAccountFieldValidator<?> createValidator(CreateAccountField.Type type) {

        CreateAccountFieldValidator validator;

        switch (type) {
            case text:
                validator = new StringValidator(type);
                break;

            case number:
                validator = new IntegerValidator(type);
                break;

            case bool:
                validator = new BooleanValidator(type);
                break;

            case password:
                validator = new PasswordConfirmPasswordValidator(type);
                break;

            case email:
                validator = new EmailValidator(type);
                break;

            default:
                // Any other type gets no validator, so callers receive null and must handle it.
                validator = null;
                break;
        }

        return validator;
    }
}
