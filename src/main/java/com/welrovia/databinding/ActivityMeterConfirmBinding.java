/*
 * Declares the binding's single variable, meterDetails, whose setter the implementation uses to
 * fill the confirmation screen's views.
 */
package com.welrovia.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.welrovia.entities.MeterDetails;

/**
 * Binding of activity_meter_confirm: shows the details of the meter to confirm.
 */
public abstract class ActivityMeterConfirmBinding extends ViewDataBinding {

    protected ActivityMeterConfirmBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setMeterDetails(MeterDetails meterDetails);
}
