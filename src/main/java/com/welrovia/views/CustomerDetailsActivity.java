/*
 * Shows the account number, customer name and balance passed in through the intent. It then
 * forwards those same extras to PaymentModeActivity, marked as a postpaid payment.
 */
package com.welrovia.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welrovia.R;

public class CustomerDetailsActivity extends AppCompatActivity {

    private String accountNumber;
    private String customerName;
    private double balance;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_paid_api_2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // getDouble returns 0.0 when balance is absent, so the label reads "GHS 0.0". A balance of
        // 12.5 reads "GHS 12.5", with no rounding to two decimal places.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.extras = bundle;
            accountNumber = bundle.getString("ACCOUNT_NUMBER");
            customerName = bundle.getString("name");
            balance = bundle.getDouble("balance");
        }

        ((TextView) findViewById(R.id.customer_accnum_tv)).setText(accountNumber);
        ((TextView) findViewById(R.id.customer_name_tv)).setText(customerName);
        ((TextView) findViewById(R.id.current_balance_tv)).setText("GHS " + balance);
    }

    /**
     * Called when the user clicks on MakePayment Button
     */
    public void onMakePaymentBtnClicked(View view) {
        //go to the PaymentModeActivity for a postpaid payment
        Intent postpaidTopupIntent = new Intent(this, PaymentModeActivity.class);

        //carry over the extras passed in to this activity
        postpaidTopupIntent.putExtras(getIntent());
        // Set after putExtras, so it overrides any is_prepaid value carried over from the incoming
        // intent.
        postpaidTopupIntent.putExtra("is_prepaid", false);

        startActivity(postpaidTopupIntent);
        // Finishing here means Back from the payment screen skips this summary.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
