/*
 * Unchecked error for a field of one type bound where another type was expected; its message names
 * both types.
 */
package com.pritelor.screen.createaccount.field;

public class InvalidCreateAccountFieldTypeException extends RuntimeException {

    public InvalidCreateAccountFieldTypeException(CreateAccountField.Type expectedType, CreateAccountField.Type actualType)
    {
        super("Invalid CreateAccountFieldType: Expected " + expectedType + ", Found " + actualType);
    }
}
