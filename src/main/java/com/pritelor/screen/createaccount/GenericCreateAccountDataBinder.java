/*
 * Keeps the current fields keyed by key in insertion order, and one view per field inside the
 * given container. setFields replaces both and rebuilds the views. validate runs each view's own
 * check first; only if all pass does it compare fields that name a confirm key with the field they
 * name. getFields returns the map's live values, the same objects the views were bound to, and
 * these are what gets submitted.
 */
package com.pritelor.screen.createaccount;

import android.view.ViewGroup;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.InvalidCreateAccountFieldTypeException;
import com.pritelor.screen.createaccount.fieldview.CreateAccountFieldView;
import com.pritelor.screen.createaccount.fieldview.CreateAccountFieldViewFactory;
import com.pritelor.screen.createaccount.validator.ConfirmMultiValidator;
import com.pritelor.screen.createaccount.validator.CreateAccountFieldValidator;
import com.pritelor.screen.createaccount.validator.CreateAccountFieldValidatorFactory;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GenericCreateAccountDataBinder implements CreateAccountDataBinder
{
    /**
     * Confirm lookups go through this map. A duplicate key keeps the last field, but at the first
     * one's position, since LinkedHashMap keeps the original insertion slot on re-put.
     */
    private Map<String, CreateAccountField> fieldMap = new LinkedHashMap<>();

    /**
     * Lists only fields that got a view; a type with no view is neither shown nor validated.
     */
    private List<CreateAccountFieldView> fieldViews = new ArrayList<>();

    private final ViewGroup container;

    private final CreateAccountFieldViewFactory viewFactory;

    private CreateAccountFieldValidatorFactory validatorFactory;

    public GenericCreateAccountDataBinder(ViewGroup container, CreateAccountFieldViewFactory viewFactory, CreateAccountFieldValidatorFactory validatorFactory)
    {
        this.container = container;
        this.viewFactory = viewFactory;
        this.validatorFactory = validatorFactory;
    }

    private void rebuildViews()
    {
        container.removeAllViews();
        fieldViews.clear();

        Iterator<CreateAccountField> fields = fieldMap.values().iterator();
        CreateAccountField createAccountField;
        CreateAccountFieldView fieldView;
        CreateAccountFieldValidator fieldValidator;

        while (fields.hasNext())
        {
            createAccountField = fields.next();

            fieldView = viewFactory.createView(createAccountField.getType());
            fieldValidator = validatorFactory.createValidator(createAccountField.getType());
            if (fieldView != null)
            {
                // The view is added and listed before binding, so a bind failure still leaves it
                // on screen and in validation.
                container.addView(fieldView);
                fieldViews.add(fieldView);
                fieldView.setTag(createAccountField.getKey());
                ViewUtil.generateId(fieldView);
                try
                {
                    fieldView.bindField(createAccountField, fieldValidator);
                }
                catch (InvalidCreateAccountFieldTypeException e)
                {
                    // A type mismatch is only logged, and the view stays in place unbound.
                    Log.verbose("GenericCreateAccountDataBinder", "onDataChanged: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean validate()
    {
        // An empty form validates as true.
        boolean validated = true;

        Iterator<CreateAccountFieldView> iterator = fieldViews.iterator();

        while (iterator.hasNext())
        {
            // `&=` rather than `&&`, so every view still runs its check and can show its own error
            // after an earlier one fails.
            validated &= iterator.next()
                                 .validate();
        }

        // Fields with a confirm key must match the field they confirm
        if (validated)
        {
            iterator = fieldViews.iterator();
            CreateAccountFieldView fieldView;
            CreateAccountField confirmField;
            CreateAccountField field;
            while (iterator.hasNext())
            {
                fieldView = iterator.next();
                field = fieldView.getField();

                // Only fields naming a confirm key take part. A key that matches no field passes
                // null as the second field to the validator.
                if (field != null && Util.isNotEmpty(field.getConfirmKey()))
                {
                    confirmField = this.fieldMap.get(field.getConfirmKey());
                    ConfirmMultiValidator validator = new ConfirmMultiValidator(field, confirmField);
                    boolean confirmed = validator.validate();
                    if (!confirmed)
                    {
                        // The error shows on the confirming field's own view, not on the field it
                        // names.
                        fieldView.setError(validator.getErrorMessage());
                    }
                    validated &= confirmed;

                }
            }
        }

        return validated;
    }

    @Override
    public void setFields(List<CreateAccountField> fields)
    {
        // A null list leaves the form empty after the rebuild.
        this.fieldMap.clear();
        fieldViews.clear();
        if (fields != null)
        {

            for (CreateAccountField createAccountField : fields)
            {
                this.fieldMap.put(createAccountField.getKey(), createAccountField);
            }
        }

        rebuildViews();
    }

    @Override
    public Collection<CreateAccountField> getFields()
    {
        // Returns the map's live values view, not a copy, so a later setFields changes what the
        // caller holds.
        return fieldMap.values();
    }
}
