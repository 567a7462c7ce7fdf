/*
 * Shows an integer field as a text input. updateView formats the stored Integer with the default
 * locale; getValue and the focus handler parse the text with Integer.valueOf and show the
 * number-invalid message from SEMANTICS when parsing fails. Losing focus stores the parsed number
 * and then validates.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

import java.util.Locale;

public class NumberCreateAccountFieldView extends CreateAccountFieldView<Integer> implements TextWatcher {

    private EditText editText;

    public NumberCreateAccountFieldView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        this.editText = findViewById(R.id.create_account_text_input);
    }

    @Override
    protected void updateView() {
        if (editText != null && field != null) {
            this.setHint(field.getHintText());
            // The counter is shown only when the field's min length is above zero.
            this.setCounterEnabled(field.getMinLength() > 0);
            Integer value = field.getValue();
            if (value != null) {
                // Only a non-null value is written, so a null value leaves whatever text the input
                // already has.
                this.editText.setText(String.format(Locale.getDefault(), "%d", value));
            }
            this.editText.setOnFocusChangeListener(this);
        }
    }

    /**
     * Each call parses through getValue, so text that is not a number stores null and also shows
     * the invalid-number message.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editText != null && field != null) {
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
        return R.layout.create_account_field_number;
    }

    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.number;
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && field != null && editText != null) {

            try {
                // Integer.valueOf throws NumberFormatException for empty text, non-digits or
                // values beyond int range, e.g. "abc" or "3000000000"; the field then keeps its
                // earlier value until validate runs.
                int number = Integer.valueOf(editText.getText().toString());
                field.setValue(number);
            } catch (NumberFormatException e) {
                this.setError(SEMANTICS.createAccountNumberInvalidMessage());
            }

            // Runs even after a parse failure: validate calls getValue, which parses again, stores
            // null in the field, and the validator's result then replaces or clears the message
            // set just above.
            validate();
        }

    }

    @Override
    public Integer getValue() {
        if ( this.editText != null ) {

            try {
                int number  = Integer.valueOf(editText.getText().toString());
                return number;
            } catch (NumberFormatException e) {
                // Setting the error here is a side effect of every getValue call, including those
                // made by validate and afterTextChanged.
                this.setError(SEMANTICS.createAccountNumberInvalidMessage());
            }
        }

        // Null means unparsable text or an input missing from the layout.
        return null;
    }
}
