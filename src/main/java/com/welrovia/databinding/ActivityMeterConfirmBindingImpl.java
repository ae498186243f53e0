/*
 * Finds the four text views once, in the constructor. Each call of setMeterDetails copies the
 * name, account number, meter number and address from the given MeterDetails into them.
 */
package com.welrovia.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import com.welrovia.R;
import com.welrovia.entities.MeterDetails;

/**
 * The layout/activity_meter_confirm_0 variant of the binding: writes the details into its views.
 */
public class ActivityMeterConfirmBindingImpl extends ActivityMeterConfirmBinding {
    private final TextView nameText;
    private final TextView accountNumberText;
    private final TextView meterNumberText;
    private final TextView addressText;

    public ActivityMeterConfirmBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        nameText = (TextView) root.findViewById(R.id.customer_name_tv);
        accountNumberText = (TextView) root.findViewById(R.id.customer_accnum_tv);
        meterNumberText = (TextView) root.findViewById(R.id.meter_number_tv);
        addressText = (TextView) root.findViewById(R.id.address_tv);
    }

    @Override
    public void setMeterDetails(MeterDetails meterDetails) {
        nameText.setText(meterDetails.getName());
        accountNumberText.setText(meterDetails.getAccountNumber());
        meterNumberText.setText(meterDetails.getMeterNumber());
        addressText.setText(meterDetails.getAddress());
    }
}
