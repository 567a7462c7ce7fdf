/*
 * Contract for building the view that matches a given field Type.
 */
package com.pritelor.screen.createaccount.fieldview;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public interface CreateAccountFieldViewFactory {

    public CreateAccountFieldView<?> createView(CreateAccountField.Type type);

}
