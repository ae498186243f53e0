/*
 * Only wraps the dashboard layout's root; it has no variables, so it passes zero local fields and
 * has nothing to set.
 */
package com.welrovia.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Binding of fragment_dashboard, a layout without variables.
 */
public class FragmentDashboardBinding extends ViewDataBinding {

    public FragmentDashboardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
