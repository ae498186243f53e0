/*
 * Checks one text field against a regular expression, or only for a non-empty value when the
 * pattern is the empty string, and sets or clears the field's error from the given string
 * resource.
 */
package com.welrovia.validation;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * A field whose value must match the pattern; an empty pattern only requires a value.
 */
public class FieldValidator implements FormField {
    private Context context;
    private EditText field;
    private String pattern;
    private int errorId;

    public FieldValidator(Context context, EditText field, String pattern, int errorId) {
        this.context = context;
        this.field = field;
        this.pattern = pattern;
        this.errorId = errorId;
    }

    @Override
    public boolean isValid() {
        String value = field.getText().toString();
        // String.matches must cover the whole value, so the pattern "[0-9]+" fails "12a"; a null
        // pattern throws here.
        boolean valid = pattern.isEmpty() ? !value.isEmpty() : value.matches(pattern);
        field.setError(valid ? null : context.getString(errorId));
        return valid;
    }

    @Override
    public View getView() {
        return field;
    }
}
