/*
 * Shows a password field as two inputs, password and confirmation, each inside its own
 * TextInputLayout nested in this one. The value is a PasswordConfirmPassword built from both
 * texts. updateView sets both hints, using a default confirm hint when none is set, fills both
 * inputs from a stored value and makes this view the focus listener of both; when either loses
 * focus the pair is stored and validated. Errors are shown on the inner password layout rather
 * than on this outer one.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.PasswordConfirmPassword;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.R;

public class PasswordCreateAccountFieldView extends CreateAccountFieldView<PasswordConfirmPassword> implements TextWatcher {


    private EditText passwordEditText;
    private EditText confirmEditText;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmLayout;

    public PasswordCreateAccountFieldView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        this.passwordEditText = findViewById(R.id.create_account_password_input);
        this.passwordLayout = findViewById(R.id.create_account_password_layout);
        this.confirmEditText = findViewById(R.id.create_account_confirm_password_input);
        this.confirmLayout = findViewById(R.id.create_account_confirm_password_layout);
    }

    @Override
    protected void updateView() {

        // All four child views and the field must be present; otherwise nothing is updated.
        if (this.passwordEditText != null
                && this.confirmEditText != null
                && this.passwordLayout != null
                && this.confirmLayout != null
                && field != null) {

            String text = field.getConfirmHintText();
            // A null or empty confirm hint falls back to the default text from SEMANTICS.
            text = TextUtils.isEmpty(text) ? SEMANTICS.createAccountFieldConfirmPasswordDefaultHintText() : text;
            this.passwordLayout.setHint(field.getHintText());
            this.confirmLayout.setHint(text);

            PasswordConfirmPassword value = field.getValue();
            if (value != null) {
                this.passwordEditText.setText(value.getPassword());
                this.confirmEditText.setText(value.getConfirmPassword());
            }

            this.passwordEditText.setOnFocusChangeListener(this);
            this.confirmEditText.setOnFocusChangeListener(this);
            // Both counters follow the same min length from the one field.
            this.passwordLayout.setCounterEnabled(field.getMinLength() > 0);
            this.confirmLayout.setCounterEnabled(field.getMinLength() > 0);

        }

    }

    /**
     * Stores a fresh pair built from both inputs on each call.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (field != null) {
            this.field.setValue(this.getValue());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_password;
    }

    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.password;
    }

    /**
     * Fires when either input loses focus, so moving from the password box to the confirm box
     * already validates, possibly while the confirmation is still empty.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && field != null && passwordEditText != null && confirmEditText != null) {
            //create the value
            PasswordConfirmPassword value = new PasswordConfirmPassword(passwordEditText.getText().toString(),
                                                                        confirmEditText.getText().toString());
            field.setValue(value);
            // validate rebuilds the same pair through getValue and stores it again before asking
            // the validator.
            validate();
        }
    }

    /**
     * Shows the error on the password input layout
     * rather than on this parent layout
     *
     * @param error - error
     */
    @Override
    public void setError(CharSequence error) {
        // validate calls this override, so validator messages appear under the password input;
        // with no password layout found, nothing is shown.
        if (this.passwordLayout != null) {
            this.passwordLayout.setError(error);
        }
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // The error is turned off on this outer layout and on the inner password layout, which is
        // where setError places it, so a valid result removes the visible message.
        super.setErrorEnabled(enabled);
        if (this.passwordLayout != null) {
            this.passwordLayout.setErrorEnabled(false);
        }
    }

    @Override
    public PasswordConfirmPassword getValue() {
        // Each call builds a new pair from the current texts; null when either input was not found
        // in the layout.
        return this.passwordEditText != null && confirmEditText != null ? new PasswordConfirmPassword(passwordEditText.getText().toString(), confirmEditText.getText().toString()) : null;
    }


}
