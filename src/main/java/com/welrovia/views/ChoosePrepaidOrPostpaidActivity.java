package com.welrovia.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrovia.BaseActivity;
import com.welrovia.R;

/**
 * Top up: a prepaid meter is chosen from the meter list, a postpaid account is paid by its number.
 */
public class ChoosePrepaidOrPostpaidActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_prepaid_or_postpaid);
        setUpActionBar();
    }

    /**
     * A public method taking a View is the form an android:onClick attribute in a layout needs.
     */
    public void onPrepaidClick(View view) {
        startActivity(new Intent(this, MeterManagementActivity.class));
    }

    /**
     * This screen stays below the one it opens, so Back returns here.
     */
    public void onPostpaidClick(View view) {
        startActivity(new Intent(this, PayBillActivity.class));
    }
}
