/*
 * Lets a validator check a typed field and leave an error message to read afterwards, and report
 * which field type it serves.
 */
package com.pritelor.screen.createaccount.validator;

import androidx.annotation.Nullable;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountField.Type;

public interface CreateAccountFieldValidator<T> {

    @Nullable String getErrorMessage();

    boolean validate(CreateAccountField<T> field);

    Type getType();
}
