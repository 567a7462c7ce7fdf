/*
 * Shows a boolean form field as a checkbox labelled with the field's hint text; when the checkbox
 * loses focus its state is copied into the field and validate runs, while getValue reads the
 * checkbox directly.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class BooleanCreateAccountFieldView extends CreateAccountFieldView<Boolean> {

    private CheckBox checkBox;

    public BooleanCreateAccountFieldView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        checkBox = findViewById(R.id.create_account_checkbox);
    }

    @Override
    protected void updateView() {
        if (checkBox != null && field != null) {
            checkBox.setText(field.getHintText());
            Boolean value = field.getValue();
            // A null field value shows as unchecked.
            checkBox.setChecked( value!=null && value );
            checkBox.setOnFocusChangeListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_boolean;
    }

    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.bool;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && field != null && checkBox != null) {
            field.setValue(checkBox.isChecked());
            validate();
        }
    }

    @Override
    public Boolean getValue() {
        // Gives false rather than null when the checkbox was not found in the layout.
        return checkBox != null && checkBox.isChecked();
    }

}
