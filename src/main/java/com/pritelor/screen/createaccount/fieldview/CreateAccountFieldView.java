/*
 * Base for a form row that wraps one CreateAccountField in a Material TextInputLayout. The
 * constructor inflates the subclass layout into this view and lets the subclass look up its child
 * views; bindField then attaches the field and its validator, checks that both report the view's
 * Type, and fills the UI. validate pushes the current UI value into the field, asks the validator,
 * and shows or clears the error. Saving and restoring instance state covers only this view itself,
 * not its children.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.InvalidCreateAccountFieldTypeException;
import com.pritelor.screen.createaccount.validator.CreateAccountFieldValidator;
import com.google.android.material.textfield.TextInputLayout;

public abstract class CreateAccountFieldView<T> extends TextInputLayout implements View.OnFocusChangeListener {

    protected CreateAccountField<T> field;
    private CreateAccountFieldValidator<T> validator;

    public CreateAccountFieldView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(this.getContext()).inflate(this.getLayoutId(), this, true);
        // bindViews runs inside the base constructor, before the subclass constructor body, so
        // subclass fields it assigns must not have initializers, which would run afterwards and
        // overwrite them.
        bindViews();
        // No field can be bound yet during construction, so in practice the first updateView comes
        // from bindField.
        if (this.field != null) {
            updateView();
        }
    }

    public void bindField(CreateAccountField<T> field, CreateAccountFieldValidator<T> validator) {
        this.field = field;
        this.validator = validator;

        // Throws InvalidCreateAccountFieldTypeException when the field's Type differs from
        // getType(); for example a number view given a text field fails here, and a matching field
        // with a mismatched validator fails at the next check.
        if (!this.getType().equals(field.getType()) ) {
            throw new InvalidCreateAccountFieldTypeException(this.getType(), field.getType());
        }
        if ( !this.getType().equals(validator.getType()) ) {
            throw new InvalidCreateAccountFieldTypeException(this.getType(), validator.getType());
        }
        updateView();
    }

    protected abstract void bindViews();

    protected abstract void updateView();

    protected abstract int getLayoutId();

    protected abstract CreateAccountField.Type getType();

    public abstract T getValue();

    public boolean validate() {

        // The UI value is copied into the field first so the validator judges what is currently on
        // screen.
        T currentValue = this.getValue();
        if ( this.field != null ) {
            this.field.setValue(currentValue);
        }
        // With no bound field the result is false without the validator being asked to validate.
        boolean isValid = field != null && this.validator.validate(this.field);

        if (!isValid) {
            this.setError(this.validator.getErrorMessage());
        } else {
            this.setErrorEnabled(false);
        }

        return isValid;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Null is passed up so no saved state is applied to this layout.
        super.onRestoreInstanceState(null);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass still runs, but nothing is returned to be saved.
        super.onSaveInstanceState();
        return null;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view is thawed, not its children; rows of the same type inflate the same
        // layout and so share child ids, and restoring children by id could hand one row's text to
        // another.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    public CreateAccountField<T> getField() {
        return field;
    }
}
