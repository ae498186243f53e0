/*
 * Collects a phone number and an amount and submits a mobile payment for the account passed in the
 * starting intent. onCreate shows the account number from the extras and keeps the balance, which
 * pre-fills the amount field. onSubmitPayment validates the phone, then the amount, and only then
 * shows loading and POSTs the payment through the shared ApiClient queue. On success, the alert's
 * callback hides loading and closes the screen. The error path only hides loading, so the user
 * stays on the form and can submit again.
 */
package com.welrovia.views;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;
import com.welrovia.validation.FieldValidator;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentModeActivity extends BaseActivity {

    private AutoCompleteTextView phoneField;
    private EditText amountField;
    /**
     * getDouble returns 0 when the "balance" extra is missing, so the amount field then starts
     * empty.
     */
    private double balance;
    private String accountNumber;

    public void onCancelTopUpClicked(View view) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_paid_api_3);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        amountField = (EditText) findViewById(R.id.enter_amount);
        phoneField = (AutoCompleteTextView) findViewById(R.id.auto_phone_tv);


        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Bundle extras = getIntent().getExtras();


        // With no extras, accountNumber stays null and the account label keeps its layout text.
        if (extras != null) {
            TextView textView = (TextView) findViewById(R.id.account_number);
            accountNumber = extras.getString("ACCOUNT_NUMBER");
            textView.setText(accountNumber);
            balance = extras.getDouble("balance");
        }
        setupBaseViews();

        // The amount is pre-filled only for a positive balance, with two decimals: 12.5 becomes
        // "12.50", with a point whatever the device's language. A zero or negative balance leaves
        // the field empty.
        if (balance > 0) amountField.setText(String.format(Locale.US, "%.2f", balance));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen through finish.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    public void onSubmitPayment(View view) {

        // The pattern requires exactly ten digits: a 0, then 2 or 5, then eight more. "0241234567"
        // passes, while "0341234567" and "024123456" fail. A failure returns before any request is
        // built.
        FieldValidator phoneValidator = new FieldValidator(this, phoneField, "^0[25][0-9]{8}$", R.string.error_incorrect_phone_number);
        boolean isPhoneValid = phoneValidator.isValid();
        if(!isPhoneValid) return;
        String enteredStringAmount = amountField.getText().toString();
        double amount;
        try {
            // Empty text, or text such as "12,5", throws NumberFormatException and shows the alert
            // instead of sending anything.
            amount = Double.parseDouble(enteredStringAmount);
        } catch (NumberFormatException invalidAmount) {
            DialogHelper.showAlert(this, "Error", "Please enter a valid amount");
            return;
        }


        // For example, 0.005 is rejected and 0.01 passes.
        if(amount < 0.01){
            DialogHelper.showAlert(this, "Error", "Cannot pay less than GHS1.00 on your account");
            return;
        }
        // The body carries AccountNumber, MobileNumber, Amount and a fixed Network value.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("AccountNumber", accountNumber);
            requestBody.put("MobileNumber", phoneField.getText());
            requestBody.put("Amount", amount);
            requestBody.put("Network", "mtn");
        } catch (JSONException ignored) {}

        // Loading is shown only after both checks pass, so a rejected form never leaves it on.
        showLoading();
        JsonObjectRequest payRequest = new JsonObjectRequest(Request.Method.POST, "https://api.utility-payments.example/api/postpaidpayment/paywithmobile", requestBody,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DialogHelper.showAlert(PaymentModeActivity.this, "Request Sent",
                        "Your top up request has been sent.\nYour account will be credited and you will be notified once you validate with the Payment Provider.",
                        new Callback() {
                            @Override
                            public void run() {
                                hideLoading();
                                finish();
                            }
                        });
            }
        }, new ErrorListener(this, new Callback() {
            @Override
            public void run() {
                hideLoading();
            }
        })) {
            @Override
            public Map<String, String> getHeaders() {
                return ApiClient.getRequestHeaders();
            }
        };
        // Uses a 20 s timeout and no retries, so Volley sends this payment POST once, and a
        // timeout goes to the error listener rather than to a second submit.
        payRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));

        ApiClient.getInstance(this).addToRequestQueue(payRequest);
    }

}
