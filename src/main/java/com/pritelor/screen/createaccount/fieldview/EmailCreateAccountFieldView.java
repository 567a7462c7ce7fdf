/*
 * Shows an email field as one text input. updateView copies the hint, counter flag and current
 * value into the UI and makes this view the input's focus listener; when the input loses focus the
 * raw text goes into the field and validate runs. getValue returns the trimmed text, and validate
 * stores that trimmed value over the raw one.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class EmailCreateAccountFieldView extends CreateAccountFieldView<String> implements TextWatcher {
    private EditText editText;

    public EmailCreateAccountFieldView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        this.editText = findViewById(R.id.create_account_email_input);
    }

    @Override
    public void updateView() {
        if (editText != null && field != null) {
            this.setHint(field.getHintText());
            // The counter is shown only when the field's min length is above zero.
            this.setCounterEnabled(field.getMinLength() > 0);
            this.editText.setText(field.getValue());
            this.editText.setOnFocusChangeListener(this);
        }
    }

    /**
     * When called as a TextWatcher, copies the raw, untrimmed text into the field.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editText != null && field != null) {
            this.field.setValue(editText.getText().toString());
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
        return R.layout.create_account_field_email;
    }

    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.email;
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && field != null && editText != null) {
            this.field.setValue(editText.getText().toString());
            validate();
        }
    }

    @Override
    public String getValue() {
        return this.editText == null ? null : this.editText.getText().toString().trim();
    }
}
