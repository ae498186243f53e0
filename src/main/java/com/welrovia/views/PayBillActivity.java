/*
 * Lets a signed-in user look up a postpaid account by number and, when the lookup succeeds, hands
 * the returned name, account number and balance to CustomerDetailsActivity. onSubmitBtnClicked
 * reads the field bound in onCreate and sends an authenticated GET through the shared ApiClient
 * queue. While the request runs it keeps BaseActivity's loading view shown, and the error paths
 * hide it again. Every way out goes through the overridden finish, so closing, the up arrow and
 * the hand-off all fade. The options menu also offers log out behind a confirmation dialog.
 */
package com.welrovia.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBillActivity extends BaseActivity {
    /**
     * Holds the trimmed text of the last submit. It is set only in onSubmitBtnClicked.
     */
    String accountNumber;
    private EditText accountInput;

    /**
     * Clears the stored session, then starts the login screen. CLEAR_TOP removes any activities
     * above an existing login screen in the task, and finish closes this one as well.
     */
    private void logout(){
        ApiClient.clearSession();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    /**
     * Passes the three values as the extras "ACCOUNT_NUMBER", "name" and "balance", then finishes,
     * so pressing back on the details screen does not return to this lookup form.
     */
    public void openCustomerDetails(String name, String accountNumber, double balance) {

        Intent customerActivity = new Intent(this, CustomerDetailsActivity.class);
        customerActivity.putExtra("ACCOUNT_NUMBER", accountNumber);
        customerActivity.putExtra("name", name);
        customerActivity.putExtra("balance",balance);

        startActivity(customerActivity);
        finish();

    }

    /**
     * Nothing is cleared until the user taps Yes. No just dismisses the dialog.
     */
    public void confirmLogout() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm Action")
                .setMessage("Are you sure you want to Log Out?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void finish() {
        super.finish();

        // Runs right after super.finish, so the fade replaces the default exit animation on every
        // path that closes this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void onCancelBtnClicked(View view) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_paid_api_1);
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        accountInput  = (EditText) findViewById(R.id.acc_num);



        // The toolbar and its up arrow are set only when the layout supplies a toolbar view.
        if(mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setupBaseViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The up arrow and log out are both handled here, and the call still falls through to
        // super at the end.
        if (itemId == android.R.id.home) {
            finish();
        }
        if (itemId == R.id.action_logout) {
            confirmLogout();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSubmitBtnClicked(View view) {
        accountNumber = accountInput.getText().toString().trim();

        // An empty or all-space entry becomes "" after trim and only shows a toast, so no request
        // is sent.
        if (accountNumber.length() > 0) {
            showLoading();

            ApiClient apiClient = ApiClient.getInstance(PayBillActivity.this);
            // The account number goes into the query string exactly as typed and trimmed.
            JsonObjectRequest objectRequest = new JsonObjectRequest("https://api.utility-payments.example/api/postpaidpayment/getaccountinformation?accountNumber=" + accountNumber, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Opens the details screen only when the response has all of name,
                                // accountNumber and balance; if any key is missing, the user is
                                // told.
                                openCustomerDetails(response.getString("name"), response.getString("accountNumber"),response.getDouble("balance"));
                            } catch (JSONException e) {
                                hideLoading();
                                // Only this failure path hides loading inside the listener,
                                // because the success path leaves the screen.
                                DialogHelper.showAlert(PayBillActivity.this, "Error", "An error occurred. Please try again later");
                            }
                        }
                    }, new ErrorListener(PayBillActivity.this, new Callback() {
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

            // Uses a 7000 ms timeout, 2 retries and multiplier 1. Volley adds timeout × multiplier
            // to the timeout after each try, so the three attempts wait 7 s, 14 s and 28 s before
            // the error listener hides loading.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 2, 1f));
            apiClient.addToRequestQueue(objectRequest);
        } else {
            Toast.makeText(getApplicationContext(),"Please enter a valid account number",Toast.LENGTH_LONG).show();
        }
    }
}
