/*
 * Shows a plain text field as one input. updateView copies the hint, counter flag and value into
 * the input and registers this view for both focus and text changes, so every edit copies the raw
 * text into the field and losing focus also validates. getValue returns the text untrimmed.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class TextCreateAccountFieldView extends CreateAccountFieldView<String> implements TextWatcher {

    private EditText editText;

    public TextCreateAccountFieldView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        this.editText = findViewById(R.id.create_account_text_input);
    }

    @Override
    public void updateView() {
        if (editText != null && field != null) {
            this.setHint(field.getHintText());
            // The counter is shown only when the field's min length is above zero.
            this.setCounterEnabled(field.getMinLength() > 0);
            this.editText.setText(field.getValue());
            this.editText.setOnFocusChangeListener(this);
            // The watcher is added after setText, so filling in the stored value on the first call
            // does not trigger afterTextChanged.
            this.editText.addTextChangedListener(this);
        }
    }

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
        return R.layout.create_account_field_text;
    }

    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.text;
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
        // No trimming is done, unlike the email view; null only when the input was not found in
        // the layout.
        return this.editText == null ? null : this.editText.getText().toString();
    }
}
