/*
 * Settings menu screen with no state of its own. After the layout and action bar are set up, each
 * of its three click handlers starts a separate screen for customer details, the address or the
 * password, and leaves this menu beneath it on the back stack.
 */
package com.welrovia.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrovia.BaseActivity;
import com.welrovia.R;

/**
 * User settings: the customer details, the address and the password.
 */
public class UserSettings extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        setUpActionBar();
    }

    public void onCustomerInfoClick(View view) {
        startActivity(new Intent(this, CustomerInfoActivity.class));
    }

    public void onChangeAddressClick(View view) {
        startActivity(new Intent(this, ChangeAddressActivity.class));
    }

    public void onChangePasswordClick(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }
}
