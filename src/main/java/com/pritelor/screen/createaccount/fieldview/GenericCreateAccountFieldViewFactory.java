/*
 * Maps each field Type to its view class and builds it with the Context given at construction.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public class GenericCreateAccountFieldViewFactory implements CreateAccountFieldViewFactory {

    /**
     * Passed to every view this factory creates.
     */
    private final Context context;

    public GenericCreateAccountFieldViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public CreateAccountFieldView<?> createView(CreateAccountField.Type type) {
        CreateAccountFieldView<?> field = null;

        // A Type with no case leaves field null, so the caller gets null; a null type makes the
        // enum switch throw NullPointerException.
        switch (type) {
            case text:
                field = new TextCreateAccountFieldView(context);
                break;
            case number:
                field = new NumberCreateAccountFieldView(context);
                break;
            case bool:
                field = new BooleanCreateAccountFieldView(context);
                break;
            case password:
                field = new PasswordCreateAccountFieldView(context);
                break;
            case email:
                field = new EmailCreateAccountFieldView(context);
                break;
        }

        return field;


    }

}
