package com.welrovia.validation;

import android.view.View;

/**
 * An input field of a form with the check its value must pass.
 */
public interface FormField {
    /** Checks the value; a failing field shows the reason as its error. */
    boolean isValid();

    /**
     * The input view this check applies to. Both validators return their field.
     */
    View getView();
}
