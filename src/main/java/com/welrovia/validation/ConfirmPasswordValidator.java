/*
 * Compares the confirmation field's text with the password field's text each time isValid runs,
 * then sets or clears the mismatch error on the confirmation field to match.
 */
package com.welrovia.validation;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.welrovia.R;

/**
 * A confirmation field whose value must equal the password field's.
 */
public class ConfirmPasswordValidator implements FormField {
    private Context context;
    private EditText field;
    private EditText passwordField;

    public ConfirmPasswordValidator(Context context, EditText field, EditText passwordField) {
        this.context = context;
        this.field = field;
        this.passwordField = passwordField;
    }

    @Override
    public boolean isValid() {
        // This is an exact, case-sensitive comparison of the current texts, so two empty fields
        // pass.
        boolean valid = field.getText().toString().equals(passwordField.getText().toString());
        field.setError(valid ? null : context.getString(R.string.error_password_mismatch));
        return valid;
    }

    @Override
    public View getView() {
        return field;
    }
}
